/*
 * Binds the fragment_material layout, whose root must be a FrameLayout, to typed references for
 * five of its descendants. Both inflate overloads build the view tree and pass its root to bind,
 * which finds each required view in a fixed order and constructs the binding only if every lookup
 * succeeds. The first view not found ends the search with a NullPointerException naming its
 * resource, so a returned binding never holds a null field.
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

public final class FragmentMaterialBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout categoryContainer;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final Button loginBtn;

  @NonNull
  public final LinearLayout loginPrompt;

  @NonNull
  public final RecyclerView materialsRecycler;

  private FragmentMaterialBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout categoryContainer, @NonNull LinearLayout contentLayout,
      @NonNull Button loginBtn, @NonNull LinearLayout loginPrompt,
      @NonNull RecyclerView materialsRecycler) {
    this.rootView = rootView;
    this.categoryContainer = categoryContainer;
    this.contentLayout = contentLayout;
    this.loginBtn = loginBtn;
    this.loginPrompt = loginPrompt;
    this.materialsRecycler = materialsRecycler;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMaterialBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to take layout params from, and the view comes
    // back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMaterialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root, which bind needs; attaching is
    // done by hand below, so parent must not be null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_material, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMaterialBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so that after a break it still holds the failing ID; if
    // login_btn is absent, the first two views are found, the third lookup breaks with id equal to
    // R.id.login_btn, and the last two are never looked up.
    missingId: {
      id = R.id.category_container;
      LinearLayout categoryContainer = ViewBindings.findChildViewById(rootView, id);
      if (categoryContainer == null) {
        break missingId;
      }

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

      id = R.id.materials_recycler;
      RecyclerView materialsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (materialsRecycler == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a FrameLayout, but only after all
      // five children were found.
      return new FragmentMaterialBinding((FrameLayout) rootView, categoryContainer, contentLayout,
          loginBtn, loginPrompt, materialsRecycler);
    }
    // getResourceName expands the numeric ID into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
