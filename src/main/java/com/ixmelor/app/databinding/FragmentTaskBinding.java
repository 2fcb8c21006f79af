/*
 * Binds the fragment_task layout, rooted at a LinearLayout, to thirteen typed references: a
 * content area, a login prompt with its button, five tab labels and their container, a task list
 * and three count or points fields. Either inflate overload builds the tree and calls bind, which
 * resolves each ID in alphabetical order and throws a NullPointerException naming the first one
 * absent. IDs such as content_layout, login_btn and login_prompt also appear in fragment_material,
 * but each binding searches only beneath the root passed to it.
 */
package com.ixmelor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixmelor.app.R;

public final class FragmentTaskBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final Button loginBtn;

  @NonNull
  public final LinearLayout loginPrompt;

  /**
   * The five tab TextViews are looked up from the root, not from tabLayout, so bind does not
   * require them to be inside it.
   */
  @NonNull
  public final TextView tabAd;

  @NonNull
  public final TextView tabDaily;

  @NonNull
  public final TextView tabDownload;

  @NonNull
  public final TextView tabFinance;

  @NonNull
  public final LinearLayout tabLayout;

  @NonNull
  public final TextView tabRecommend;

  @NonNull
  public final RecyclerView taskList;

  @NonNull
  public final TextView tvInvitedCount;

  @NonNull
  public final TextView tvMaxPoints;

  @NonNull
  public final TextView tvTotalPoints;

  /**
   * Fourteen parameters including eight TextViews; the call in bind must keep this order, since
   * swapped TextView arguments would compile and bind the wrong labels.
   */
  private FragmentTaskBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout contentLayout,
      @NonNull Button loginBtn, @NonNull LinearLayout loginPrompt, @NonNull TextView tabAd,
      @NonNull TextView tabDaily, @NonNull TextView tabDownload, @NonNull TextView tabFinance,
      @NonNull LinearLayout tabLayout, @NonNull TextView tabRecommend,
      @NonNull RecyclerView taskList, @NonNull TextView tvInvitedCount,
      @NonNull TextView tvMaxPoints, @NonNull TextView tvTotalPoints) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.loginBtn = loginBtn;
    this.loginPrompt = loginPrompt;
    this.tabAd = tabAd;
    this.tabDaily = tabDaily;
    this.tabDownload = tabDownload;
    this.tabFinance = tabFinance;
    this.tabLayout = tabLayout;
    this.tabRecommend = tabRecommend;
    this.taskList = taskList;
    this.tvInvitedCount = tvInvitedCount;
    this.tvMaxPoints = tvMaxPoints;
    this.tvTotalPoints = tvTotalPoints;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTaskBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate hand back the layout root instead of the parent; attaching is done below
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTaskBinding bind(@NonNull View rootView) {
    int id;
    // Example: if tab_layout is missing, the first seven lookups run, id becomes R.id.tab_layout
    // on the eighth, the block is left, and tab_recommend through tv_total_points are never looked
    // up.
    missingId: {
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

      id = R.id.tab_ad;
      TextView tabAd = ViewBindings.findChildViewById(rootView, id);
      if (tabAd == null) {
        break missingId;
      }

      id = R.id.tab_daily;
      TextView tabDaily = ViewBindings.findChildViewById(rootView, id);
      if (tabDaily == null) {
        break missingId;
      }

      id = R.id.tab_download;
      TextView tabDownload = ViewBindings.findChildViewById(rootView, id);
      if (tabDownload == null) {
        break missingId;
      }

      id = R.id.tab_finance;
      TextView tabFinance = ViewBindings.findChildViewById(rootView, id);
      if (tabFinance == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      LinearLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tab_recommend;
      TextView tabRecommend = ViewBindings.findChildViewById(rootView, id);
      if (tabRecommend == null) {
        break missingId;
      }

      id = R.id.task_list;
      // The result is cast to RecyclerView at this assignment; a different view class under
      // task_list throws ClassCastException here.
      RecyclerView taskList = ViewBindings.findChildViewById(rootView, id);
      if (taskList == null) {
        break missingId;
      }

      id = R.id.tv_invited_count;
      TextView tvInvitedCount = ViewBindings.findChildViewById(rootView, id);
      if (tvInvitedCount == null) {
        break missingId;
      }

      id = R.id.tv_max_points;
      TextView tvMaxPoints = ViewBindings.findChildViewById(rootView, id);
      if (tvMaxPoints == null) {
        break missingId;
      }

      id = R.id.tv_total_points;
      TextView tvTotalPoints = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalPoints == null) {
        break missingId;
      }

      // The root cast to LinearLayout runs only once every child is found.
      return new FragmentTaskBinding((LinearLayout) rootView, contentLayout, loginBtn, loginPrompt,
          tabAd, tabDaily, tabDownload, tabFinance, tabLayout, tabRecommend, taskList,
          tvInvitedCount, tvMaxPoints, tvTotalPoints);
    }
    // Reached only via a break, with id still naming the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
