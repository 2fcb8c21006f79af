/*
 * Binds a card list item with title, description, emoji and reward text views and an action
 * button, keeping each child in a final field. The inflate overloads create the tree from
 * R.layout.item_task and delegate to bind, and bind also accepts a tree inflated elsewhere.
 * Because bind checks every child before constructing, a returned instance never holds a null
 * view.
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

public final class ItemTaskBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton taskActionBtn;

  @NonNull
  public final TextView taskDesc;

  @NonNull
  public final TextView taskEmoji;

  @NonNull
  public final TextView taskReward;

  @NonNull
  public final TextView taskTitle;

  private ItemTaskBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton taskActionBtn, @NonNull TextView taskDesc,
      @NonNull TextView taskEmoji, @NonNull TextView taskReward, @NonNull TextView taskTitle) {
    this.rootView = rootView;
    this.taskActionBtn = taskActionBtn;
    this.taskDesc = taskDesc;
    this.taskEmoji = taskEmoji;
    this.taskReward = taskReward;
    this.taskTitle = taskTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTaskBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root keeps whatever layout params the inflater assigns without a
    // container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached; when attachToParent is true the parent has already shaped the
    // layout params, and addView then adds the root exactly once.
    View root = inflater.inflate(R.layout.item_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTaskBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // The action button is searched first and the title last, and id is reassigned before each
    // search so it always names the view currently being sought.
    missingId: {
      id = R.id.task_action_btn;
      MaterialButton taskActionBtn = ViewBindings.findChildViewById(rootView, id);
      if (taskActionBtn == null) {
        break missingId;
      }

      id = R.id.task_desc;
      TextView taskDesc = ViewBindings.findChildViewById(rootView, id);
      if (taskDesc == null) {
        break missingId;
      }

      id = R.id.task_emoji;
      TextView taskEmoji = ViewBindings.findChildViewById(rootView, id);
      if (taskEmoji == null) {
        break missingId;
      }

      id = R.id.task_reward;
      TextView taskReward = ViewBindings.findChildViewById(rootView, id);
      if (taskReward == null) {
        break missingId;
      }

      id = R.id.task_title;
      TextView taskTitle = ViewBindings.findChildViewById(rootView, id);
      if (taskTitle == null) {
        break missingId;
      }

      // Only reached when all five lookups succeed; the root is cast to MaterialCardView, which
      // throws ClassCastException if the layout root has another type.
      return new ItemTaskBinding((MaterialCardView) rootView, taskActionBtn, taskDesc, taskEmoji,
          taskReward, taskTitle);
    }
    // For example, with the button, description and emoji present but task_reward absent, id
    // equals R.id.task_reward here, and getResourceName turns it into a package:id/name string for
    // the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
