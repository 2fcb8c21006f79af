/*
 * Gives typed access to the views of the fragment_team layout. inflate turns the layout into a
 * view tree, then bind looks up each required child by id and passes them to the private
 * constructor, and getRoot returns the outer FrameLayout. Both inflate overloads end in bind and
 * only bind calls the constructor, so an instance exists only when every required view was found.
 * Otherwise bind throws before anything is built. An instance holds nothing but these final
 * references.
 */
package com.ixmelor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixmelor.app.R;
import com.google.android.material.button.MaterialButton;

public final class FragmentTeamBinding implements ViewBinding {
  /**
   * The layout's outer view. It is kept private and reached through getRoot, which gives it the
   * FrameLayout type.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public field is a child found under the root by its id in bind. Because bind throws on
   * the first missing view, none of these fields is ever null.
   */
  @NonNull
  public final LinearLayout contentView;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final ProgressBar loadingView;

  @NonNull
  public final MaterialButton refreshBtn;

  @NonNull
  public final LinearLayout statsCard;

  @NonNull
  public final RecyclerView teamList;

  @NonNull
  public final TextView totalEarningsText;

  @NonNull
  public final TextView totalInvitedText;

  /**
   * Private, so the only way in is bind, which calls it after all nine lookups have succeeded.
   */
  private FragmentTeamBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout contentView,
      @NonNull TextView emptyText, @NonNull LinearLayout emptyView,
      @NonNull ProgressBar loadingView, @NonNull MaterialButton refreshBtn,
      @NonNull LinearLayout statsCard, @NonNull RecyclerView teamList,
      @NonNull TextView totalEarningsText, @NonNull TextView totalInvitedText) {
    this.rootView = rootView;
    this.contentView = contentView;
    this.emptyText = emptyText;
    this.emptyView = emptyView;
    this.loadingView = loadingView;
    this.refreshBtn = refreshBtn;
    this.statsCard = statsCard;
    this.teamList = teamList;
    this.totalEarningsText = totalEarningsText;
    this.totalInvitedText = totalInvitedText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTeamBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater ignores the layout attributes on the layout's root element, and
    // the view stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTeamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params that fit it. Attaching is
    // deferred here (false) and done below, so what comes back is the inflated view itself, not
    // the parent.
    View root = inflater.inflate(R.layout.fragment_team, parent, false);
    if (attachToParent) {
      // Passing attachToParent as true needs a non-null parent, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTeamBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // The lookups run in this fixed order. For example, if stats_card is absent, the first five
      // lookups succeed, the sixth breaks out, and id still holds R.id.stats_card for the message
      // below.
      id = R.id.content_view;
      LinearLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.empty_view;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.loading_view;
      ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.refresh_btn;
      MaterialButton refreshBtn = ViewBindings.findChildViewById(rootView, id);
      if (refreshBtn == null) {
        break missingId;
      }

      id = R.id.stats_card;
      LinearLayout statsCard = ViewBindings.findChildViewById(rootView, id);
      if (statsCard == null) {
        break missingId;
      }

      id = R.id.team_list;
      RecyclerView teamList = ViewBindings.findChildViewById(rootView, id);
      if (teamList == null) {
        break missingId;
      }

      id = R.id.total_earnings_text;
      TextView totalEarningsText = ViewBindings.findChildViewById(rootView, id);
      if (totalEarningsText == null) {
        break missingId;
      }

      id = R.id.total_invited_text;
      TextView totalInvitedText = ViewBindings.findChildViewById(rootView, id);
      if (totalInvitedText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view passed in is not a FrameLayout.
      return new FragmentTeamBinding((FrameLayout) rootView, contentView, emptyText, emptyView,
          loadingView, refreshBtn, statsCard, teamList, totalEarningsText, totalInvitedText);
    }
    // This point is reached only through a break. getResourceName turns the numeric id into its
    // full resource name so the message shows which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
