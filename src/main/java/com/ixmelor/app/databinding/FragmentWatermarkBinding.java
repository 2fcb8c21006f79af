/*
 * Gives typed access to the fragment_watermark layout. It holds a content area, a login prompt
 * with its button, and a RecyclerView for tools. inflate builds the view tree and always ends in
 * bind, and bind finds the four required children by id before calling the private constructor. A
 * layout missing any of them makes bind throw a NullPointerException naming the first absent id,
 * so no instance exists with a null field.
 */
package com.ixmelor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixmelor.app.R;

public final class FragmentWatermarkBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final Button loginBtn;

  @NonNull
  public final LinearLayout loginPrompt;

  @NonNull
  public final RecyclerView toolsRecycler;

  /**
   * Private and called only from bind, once every lookup has returned a view.
   */
  private FragmentWatermarkBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout contentLayout, @NonNull Button loginBtn,
      @NonNull LinearLayout loginPrompt, @NonNull RecyclerView toolsRecycler) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.loginBtn = loginBtn;
    this.loginPrompt = loginPrompt;
    this.toolsRecycler = toolsRecycler;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWatermarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWatermarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params but is not attached here (false). The returned root is
    // therefore the inflated view, and attaching happens below only when asked for.
    View root = inflater.inflate(R.layout.fragment_watermark, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWatermarkBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // The checks follow this order. If login_prompt were missing, content_layout and login_btn
      // would be found first, and id would be left at R.id.login_prompt.
      id = R.id.content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.login_btn;
      Button loginBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginBtn == null) {
        break missingId;
      }

      id = R.id.login_prompt;
      LinearLayout loginPrompt = ViewBindings.findChildViewById(rootView, id);
      if (loginPrompt == null) {
        break missingId;
      }

      id = R.id.tools_recycler;
      RecyclerView toolsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (toolsRecycler == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the root view is a FrameLayout.
      return new FragmentWatermarkBinding((FrameLayout) rootView, contentLayout, loginBtn,
          loginPrompt, toolsRecycler);
    }
    // Reached only by a break. The message carries the resource name of the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
