/*
 * Binds the wallet screen layout to typed fields, so callers reach its thirteen child views
 * without repeated id lookups. Callers either inflate the layout through inflate, which hands the
 * new root to bind, or pass an existing root straight to bind. bind resolves each child by id in a
 * fixed order and, only when every lookup succeeds, builds the immutable holder through the
 * private constructor. The first lookup that comes back null ends the process with an exception
 * that names that id. getRoot returns the top LinearLayout, which the caller sets as the screen's
 * content.
 */
package com.ixmelor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixmelor.app.R;

public final class ActivityWalletBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final TextView btnBind;

  @NonNull
  public final TextView btnWithdraw;

  @NonNull
  public final EditText etAccount;

  @NonNull
  public final EditText etRealname;

  @NonNull
  public final LinearLayout listRecords;

  @NonNull
  public final RadioButton rbAlipay;

  @NonNull
  public final RadioButton rbWechat;

  @NonNull
  public final RadioGroup rgChannel;

  @NonNull
  public final RadioGroup rgTier;

  @NonNull
  public final TextView tvBindTitle;

  @NonNull
  public final TextView tvCoins;

  @NonNull
  public final TextView tvCoinsYuan;

  /**
   * Private, so instances come only from bind after every lookup has returned non-null, which is
   * what allows every field to carry NonNull.
   */
  private ActivityWalletBinding(@NonNull LinearLayout rootView, @NonNull TextView btnBack,
      @NonNull TextView btnBind, @NonNull TextView btnWithdraw, @NonNull EditText etAccount,
      @NonNull EditText etRealname, @NonNull LinearLayout listRecords,
      @NonNull RadioButton rbAlipay, @NonNull RadioButton rbWechat, @NonNull RadioGroup rgChannel,
      @NonNull RadioGroup rgTier, @NonNull TextView tvBindTitle, @NonNull TextView tvCoins,
      @NonNull TextView tvCoinsYuan) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnBind = btnBind;
    this.btnWithdraw = btnWithdraw;
    this.etAccount = etAccount;
    this.etRealname = etRealname;
    this.listRecords = listRecords;
    this.rbAlipay = rbAlipay;
    this.rbWechat = rbWechat;
    this.rgChannel = rgChannel;
    this.rgTier = rgTier;
    this.tvBindTitle = tvBindTitle;
    this.tvCoins = tvCoins;
    this.tvCoinsYuan = tvCoinsYuan;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWalletBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params from, so layout_*
    // attributes on the XML root are ignored until the view is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWalletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false even when a parent is given, so the call returns the layout root
    // itself rather than the parent; the parent is still used to build the root's layout params.
    View root = inflater.inflate(R.layout.activity_wallet, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWalletBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    // Each break jumps past the return to the error path while id still holds the id that failed;
    // reaching the return means all thirteen views were found.
    missingId: {
      id = R.id.btn_back;
      // findChildViewById searches the descendants of rootView, and the result is cast to the
      // declared variable type.
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_bind;
      TextView btnBind = ViewBindings.findChildViewById(rootView, id);
      if (btnBind == null) {
        break missingId;
      }

      id = R.id.btn_withdraw;
      TextView btnWithdraw = ViewBindings.findChildViewById(rootView, id);
      if (btnWithdraw == null) {
        break missingId;
      }

      id = R.id.et_account;
      EditText etAccount = ViewBindings.findChildViewById(rootView, id);
      if (etAccount == null) {
        break missingId;
      }

      id = R.id.et_realname;
      EditText etRealname = ViewBindings.findChildViewById(rootView, id);
      if (etRealname == null) {
        break missingId;
      }

      id = R.id.list_records;
      LinearLayout listRecords = ViewBindings.findChildViewById(rootView, id);
      if (listRecords == null) {
        break missingId;
      }

      id = R.id.rb_alipay;
      RadioButton rbAlipay = ViewBindings.findChildViewById(rootView, id);
      if (rbAlipay == null) {
        break missingId;
      }

      id = R.id.rb_wechat;
      RadioButton rbWechat = ViewBindings.findChildViewById(rootView, id);
      if (rbWechat == null) {
        break missingId;
      }

      id = R.id.rg_channel;
      RadioGroup rgChannel = ViewBindings.findChildViewById(rootView, id);
      if (rgChannel == null) {
        break missingId;
      }

      id = R.id.rg_tier;
      RadioGroup rgTier = ViewBindings.findChildViewById(rootView, id);
      if (rgTier == null) {
        break missingId;
      }

      id = R.id.tv_bind_title;
      TextView tvBindTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBindTitle == null) {
        break missingId;
      }

      id = R.id.tv_coins;
      TextView tvCoins = ViewBindings.findChildViewById(rootView, id);
      if (tvCoins == null) {
        break missingId;
      }

      id = R.id.tv_coins_yuan;
      TextView tvCoinsYuan = ViewBindings.findChildViewById(rootView, id);
      if (tvCoinsYuan == null) {
        break missingId;
      }

      // If rootView is not a LinearLayout, for example a view from some other layout, this cast
      // throws ClassCastException instead of the missing-view error.
      return new ActivityWalletBinding((LinearLayout) rootView, btnBack, btnBind, btnWithdraw,
          etAccount, etRealname, listRecords, rbAlipay, rbWechat, rgChannel, rgTier, tvBindTitle,
          tvCoins, tvCoinsYuan);
    }
    // Example: if tv_coins is absent, every earlier lookup succeeds, id equals R.id.tv_coins, and
    // the message ends with the package-qualified name such as "...:id/tv_coins".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
