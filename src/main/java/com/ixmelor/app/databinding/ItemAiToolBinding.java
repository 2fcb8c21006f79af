/*
 * Wraps the item_ai_tool layout, a MaterialCardView holding a tool's icon, name, description and
 * two badges. inflate creates the card and always passes it to bind, and bind finds all five
 * children by id before the private constructor runs. If any child is missing, bind throws and
 * names it, so the public fields are never null once an instance exists.
 */
package com.ixmelor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixmelor.app.R;
import com.google.android.material.card.MaterialCardView;

public final class ItemAiToolBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView hotBadge;

  @NonNull
  public final TextView newBadge;

  @NonNull
  public final TextView toolDesc;

  @NonNull
  public final ImageView toolIcon;

  @NonNull
  public final TextView toolName;

  /**
   * Called only from bind, after all five views have been found.
   */
  private ItemAiToolBinding(@NonNull MaterialCardView rootView, @NonNull TextView hotBadge,
      @NonNull TextView newBadge, @NonNull TextView toolDesc, @NonNull ImageView toolIcon,
      @NonNull TextView toolName) {
    this.rootView = rootView;
    this.hotBadge = hotBadge;
    this.newBadge = newBadge;
    this.toolDesc = toolDesc;
    this.toolIcon = toolIcon;
    this.toolName = toolName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAiToolBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAiToolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater size the card for it without attaching it. The card is
    // added below only if attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_ai_tool, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAiToolBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // The checks run in field order. If tool_icon is absent, hot_badge, new_badge and tool_desc
      // are found first, and id stays at R.id.tool_icon.
      id = R.id.hot_badge;
      TextView hotBadge = ViewBindings.findChildViewById(rootView, id);
      if (hotBadge == null) {
        break missingId;
      }

      id = R.id.new_badge;
      TextView newBadge = ViewBindings.findChildViewById(rootView, id);
      if (newBadge == null) {
        break missingId;
      }

      id = R.id.tool_desc;
      TextView toolDesc = ViewBindings.findChildViewById(rootView, id);
      if (toolDesc == null) {
        break missingId;
      }

      id = R.id.tool_icon;
      ImageView toolIcon = ViewBindings.findChildViewById(rootView, id);
      if (toolIcon == null) {
        break missingId;
      }

      id = R.id.tool_name;
      TextView toolName = ViewBindings.findChildViewById(rootView, id);
      if (toolName == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the root is a MaterialCardView.
      return new ItemAiToolBinding((MaterialCardView) rootView, hotBadge, newBadge, toolDesc,
          toolIcon, toolName);
    }
    // Reached only through a break. The message gives the resource name of the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
