/*
 * Binds a card list item describing a tool, made of name, description and emoji text views and an
 * action button. Either inflate overload builds the tree from R.layout.item_watermark_tool and
 * hands it to bind, which can also wrap a tree inflated elsewhere. bind looks up all four children
 * by ID first and throws if one is missing, so the constructor only ever receives non-null views.
 */
package com.ixmelor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixmelor.app.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class ItemWatermarkToolBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton toolActionBtn;

  @NonNull
  public final TextView toolDesc;

  @NonNull
  public final TextView toolEmoji;

  @NonNull
  public final TextView toolName;

  private ItemWatermarkToolBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton toolActionBtn, @NonNull TextView toolDesc,
      @NonNull TextView toolEmoji, @NonNull TextView toolName) {
    this.rootView = rootView;
    this.toolActionBtn = toolActionBtn;
    this.toolDesc = toolDesc;
    this.toolEmoji = toolEmoji;
    this.toolName = toolName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWatermarkToolBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the inflated root gets no container-based layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWatermarkToolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and then calling addView separately keeps the attach step in one place
    // and adds the root only when attachToParent is true.
    View root = inflater.inflate(R.layout.item_watermark_tool, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWatermarkToolBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // The action button is resolved first, then the description, emoji and name, with id
    // overwritten before each lookup.
    missingId: {
      id = R.id.tool_action_btn;
      MaterialButton toolActionBtn = ViewBindings.findChildViewById(rootView, id);
      if (toolActionBtn == null) {
        break missingId;
      }

      id = R.id.tool_desc;
      TextView toolDesc = ViewBindings.findChildViewById(rootView, id);
      if (toolDesc == null) {
        break missingId;
      }

      id = R.id.tool_emoji;
      TextView toolEmoji = ViewBindings.findChildViewById(rootView, id);
      if (toolEmoji == null) {
        break missingId;
      }

      id = R.id.tool_name;
      TextView toolName = ViewBindings.findChildViewById(rootView, id);
      if (toolName == null) {
        break missingId;
      }

      // Runs only once all four children are found; the cast requires the layout root to be a
      // MaterialCardView, otherwise a ClassCastException is thrown.
      return new ItemWatermarkToolBinding((MaterialCardView) rootView, toolActionBtn, toolDesc,
          toolEmoji, toolName);
    }
    // For example, a layout without tool_emoji exits the block with id set to R.id.tool_emoji, so
    // the message names that view and tool_name is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
