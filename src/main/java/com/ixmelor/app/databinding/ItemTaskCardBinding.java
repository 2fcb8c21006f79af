/*
 * Binds a card list item made of an action button, an icon image inside a frame container, and
 * title, description and reward text views. Callers either inflate R.layout.item_task_card through
 * one of the two inflate methods, both of which end in bind, or pass an existing tree to bind
 * directly. bind finds all six children by ID and throws before constructing if any is absent, so
 * the public fields are always populated.
 */
package com.ixmelor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixmelor.app.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class ItemTaskCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnAction;

  /**
   * Holds the frame that surrounds taskIcon; both the frame and the image are bound separately, so
   * each must carry its own ID in the layout.
   */
  @NonNull
  public final FrameLayout iconContainer;

  @NonNull
  public final TextView taskDesc;

  @NonNull
  public final ImageView taskIcon;

  @NonNull
  public final TextView taskReward;

  @NonNull
  public final TextView taskTitle;

  private ItemTaskCardBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnAction, @NonNull FrameLayout iconContainer,
      @NonNull TextView taskDesc, @NonNull ImageView taskIcon, @NonNull TextView taskReward,
      @NonNull TextView taskTitle) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.iconContainer = iconContainer;
    this.taskDesc = taskDesc;
    this.taskIcon = taskIcon;
    this.taskReward = taskReward;
    this.taskTitle = taskTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTaskCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent, which leaves the root without parent-derived layout params and
    // not added to any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTaskCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself; attaching happens only through the explicit
    // addView call, so the root is added at most once.
    View root = inflater.inflate(R.layout.item_task_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTaskCardBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // Six lookups run in order: button, icon container, description, icon, reward, title, with id
    // updated before each one.
    missingId: {
      id = R.id.btn_action;
      MaterialButton btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.icon_container;
      FrameLayout iconContainer = ViewBindings.findChildViewById(rootView, id);
      if (iconContainer == null) {
        break missingId;
      }

      id = R.id.task_desc;
      TextView taskDesc = ViewBindings.findChildViewById(rootView, id);
      if (taskDesc == null) {
        break missingId;
      }

      id = R.id.task_icon;
      // task_desc and task_reward use the same view IDs as in ItemTaskBinding, but each binding
      // searches only inside its own root, so the two layouts do not interfere.
      ImageView taskIcon = ViewBindings.findChildViewById(rootView, id);
      if (taskIcon == null) {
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

      // Reached only after every lookup succeeds; the root cast to MaterialCardView fails with
      // ClassCastException if the layout root has another type.
      return new ItemTaskCardBinding((MaterialCardView) rootView, btnAction, iconContainer,
          taskDesc, taskIcon, taskReward, taskTitle);
    }
    // For example, if the first five children are found and task_title is missing, id is
    // R.id.task_title here and its resource name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
