/*
 * Wraps the item_chat_message layout, where one row holds both an AI message block and a user
 * message block, each with its own text view. inflate builds the row and always ends in bind, and
 * bind finds all four children by id before the private constructor runs. The binding only exposes
 * the views. Choosing which block shows for a given message is left to its callers.
 */
package com.ixmelor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixmelor.app.R;

public final class ItemChatMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutAiMessage;

  @NonNull
  public final LinearLayout layoutUserMessage;

  @NonNull
  public final TextView tvAiMessage;

  @NonNull
  public final TextView tvUserMessage;

  /**
   * Called only from bind, once all four lookups have returned a view.
   */
  private ItemChatMessageBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutAiMessage, @NonNull LinearLayout layoutUserMessage,
      @NonNull TextView tvAiMessage, @NonNull TextView tvUserMessage) {
    this.rootView = rootView;
    this.layoutAiMessage = layoutAiMessage;
    this.layoutUserMessage = layoutUserMessage;
    this.tvAiMessage = tvAiMessage;
    this.tvUserMessage = tvUserMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChatMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChatMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only. Attaching happens below when attachToParent is
    // true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_chat_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChatMessageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // The lookups go in this order. If tv_ai_message were absent, both layouts would be found
      // first, and id would stay at R.id.tv_ai_message.
      id = R.id.layout_ai_message;
      LinearLayout layoutAiMessage = ViewBindings.findChildViewById(rootView, id);
      if (layoutAiMessage == null) {
        break missingId;
      }

      id = R.id.layout_user_message;
      LinearLayout layoutUserMessage = ViewBindings.findChildViewById(rootView, id);
      if (layoutUserMessage == null) {
        break missingId;
      }

      id = R.id.tv_ai_message;
      TextView tvAiMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvAiMessage == null) {
        break missingId;
      }

      id = R.id.tv_user_message;
      TextView tvUserMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvUserMessage == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the root is a LinearLayout.
      return new ItemChatMessageBinding((LinearLayout) rootView, layoutAiMessage, layoutUserMessage,
          tvAiMessage, tvUserMessage);
    }
    // Reached only by a break. The message names the first missing view through its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
