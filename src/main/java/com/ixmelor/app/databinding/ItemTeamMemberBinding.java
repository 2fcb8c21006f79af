/*
 * Binds a card list item for a team member that shows a nickname, a join date, a last-active time
 * and an ad count in four text views. Both inflate overloads inflate R.layout.item_team_member and
 * return whatever bind produces, and bind can also wrap an already-inflated tree. Every child is
 * resolved by ID before the constructor runs, so an instance always holds four non-null views.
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
import com.google.android.material.card.MaterialCardView;

public final class ItemTeamMemberBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView adCountText;

  @NonNull
  public final TextView joinDateText;

  @NonNull
  public final TextView lastActiveText;

  @NonNull
  public final TextView nicknameText;

  private ItemTeamMemberBinding(@NonNull MaterialCardView rootView, @NonNull TextView adCountText,
      @NonNull TextView joinDateText, @NonNull TextView lastActiveText,
      @NonNull TextView nicknameText) {
    this.rootView = rootView;
    this.adCountText = adCountText;
    this.joinDateText = joinDateText;
    this.lastActiveText = lastActiveText;
    this.nicknameText = nicknameText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTeamMemberBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTeamMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is fixed to false here; the parent only influences layout params, and addView below
    // attaches the root when the caller asks for it.
    View root = inflater.inflate(R.layout.item_team_member, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTeamMemberBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // Checks run in order: ad_count_text, join_date_text, last_active_text, nickname_text, and the
    // first missing one ends the block.
    missingId: {
      id = R.id.ad_count_text;
      TextView adCountText = ViewBindings.findChildViewById(rootView, id);
      if (adCountText == null) {
        break missingId;
      }

      id = R.id.join_date_text;
      TextView joinDateText = ViewBindings.findChildViewById(rootView, id);
      if (joinDateText == null) {
        break missingId;
      }

      id = R.id.last_active_text;
      TextView lastActiveText = ViewBindings.findChildViewById(rootView, id);
      if (lastActiveText == null) {
        break missingId;
      }

      id = R.id.nickname_text;
      TextView nicknameText = ViewBindings.findChildViewById(rootView, id);
      if (nicknameText == null) {
        break missingId;
      }

      // The root must be a MaterialCardView; any other type causes a ClassCastException at this
      // cast.
      return new ItemTeamMemberBinding((MaterialCardView) rootView, adCountText, joinDateText,
          lastActiveText, nicknameText);
    }
    // For example, if join_date_text is missing, the block exits with id set to
    // R.id.join_date_text, and last_active_text and nickname_text are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
