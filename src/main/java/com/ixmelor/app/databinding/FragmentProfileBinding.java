/*
 * Binds the fragment_profile layout, rooted at a ScrollView, to thirty typed references covering
 * menu rows, buttons, a switch, a card, text fields and an image. Callers get an instance through
 * either inflate overload, which builds the tree and calls bind, or by calling bind on a root they
 * already have. bind resolves every view under the root one by one and stops at the first absent
 * ID, throwing a NullPointerException that names it, so an instance exists only when all thirty
 * views were found. Each field is final and set once, tying the binding to one view tree.
 */
package com.ixmelor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixmelor.app.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class FragmentProfileBinding implements ViewBinding {
  /**
   * Private; callers reach it through getRoot, which returns it typed as ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout accountManagementSection;

  @NonNull
  public final MaterialButton checkUpdateBtn;

  @NonNull
  public final TextView copyDeviceIdBtn;

  @NonNull
  public final TextView darkModeStatus;

  @NonNull
  public final TextView deviceIdText;

  @NonNull
  public final MaterialButton exitAppBtn;

  /**
   * This and the fifteen menu fields after it are LinearLayout rows; bind reads each one directly
   * from the root, so their nesting relative to accountManagementSection or each other is never
   * checked.
   */
  @NonNull
  public final LinearLayout menuChangeNickname;

  @NonNull
  public final LinearLayout menuChangePassword;

  @NonNull
  public final LinearLayout menuClearCache;

  @NonNull
  public final LinearLayout menuCustomerService;

  @NonNull
  public final LinearLayout menuDarkMode;

  @NonNull
  public final LinearLayout menuDownloadPath;

  @NonNull
  public final LinearLayout menuFavorites;

  @NonNull
  public final LinearLayout menuFeedback;

  @NonNull
  public final LinearLayout menuHistory;

  @NonNull
  public final LinearLayout menuLogout;

  @NonNull
  public final LinearLayout menuMyTeam;

  @NonNull
  public final LinearLayout menuNotification;

  @NonNull
  public final LinearLayout menuPrivacy;

  @NonNull
  public final LinearLayout menuReferralQr;

  @NonNull
  public final LinearLayout menuUserAgreement;

  @NonNull
  public final LinearLayout menuVersion;

  /**
   * Typed as the AppCompat SwitchCompat, so the view under notification_switch must be that class
   * or a subclass for bind to succeed.
   */
  @NonNull
  public final SwitchCompat notificationSwitch;

  /**
   * Typed as the Material Components card, with the same class requirement as the other typed
   * lookups.
   */
  @NonNull
  public final MaterialCardView pointsCard;

  @NonNull
  public final TextView pointsHint;

  @NonNull
  public final TextView pointsRecordBtn;

  @NonNull
  public final TextView pointsValue;

  @NonNull
  public final ImageView userAvatar;

  @NonNull
  public final TextView userNickname;

  @NonNull
  public final TextView versionText;

  /**
   * Thirty-one parameters, seventeen of them LinearLayout; because so many share a type, swapping
   * two arguments would still compile but wire fields to the wrong views, so the call in bind must
   * keep this order.
   */
  private FragmentProfileBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout accountManagementSection, @NonNull MaterialButton checkUpdateBtn,
      @NonNull TextView copyDeviceIdBtn, @NonNull TextView darkModeStatus,
      @NonNull TextView deviceIdText, @NonNull MaterialButton exitAppBtn,
      @NonNull LinearLayout menuChangeNickname, @NonNull LinearLayout menuChangePassword,
      @NonNull LinearLayout menuClearCache, @NonNull LinearLayout menuCustomerService,
      @NonNull LinearLayout menuDarkMode, @NonNull LinearLayout menuDownloadPath,
      @NonNull LinearLayout menuFavorites, @NonNull LinearLayout menuFeedback,
      @NonNull LinearLayout menuHistory, @NonNull LinearLayout menuLogout,
      @NonNull LinearLayout menuMyTeam, @NonNull LinearLayout menuNotification,
      @NonNull LinearLayout menuPrivacy, @NonNull LinearLayout menuReferralQr,
      @NonNull LinearLayout menuUserAgreement, @NonNull LinearLayout menuVersion,
      @NonNull SwitchCompat notificationSwitch, @NonNull MaterialCardView pointsCard,
      @NonNull TextView pointsHint, @NonNull TextView pointsRecordBtn,
      @NonNull TextView pointsValue, @NonNull ImageView userAvatar, @NonNull TextView userNickname,
      @NonNull TextView versionText) {
    // No checks here, since bind has already rejected any missing view before calling.
    this.rootView = rootView;
    this.accountManagementSection = accountManagementSection;
    this.checkUpdateBtn = checkUpdateBtn;
    this.copyDeviceIdBtn = copyDeviceIdBtn;
    this.darkModeStatus = darkModeStatus;
    this.deviceIdText = deviceIdText;
    this.exitAppBtn = exitAppBtn;
    this.menuChangeNickname = menuChangeNickname;
    this.menuChangePassword = menuChangePassword;
    this.menuClearCache = menuClearCache;
    this.menuCustomerService = menuCustomerService;
    this.menuDarkMode = menuDarkMode;
    this.menuDownloadPath = menuDownloadPath;
    this.menuFavorites = menuFavorites;
    this.menuFeedback = menuFeedback;
    this.menuHistory = menuHistory;
    this.menuLogout = menuLogout;
    this.menuMyTeam = menuMyTeam;
    this.menuNotification = menuNotification;
    this.menuPrivacy = menuPrivacy;
    this.menuReferralQr = menuReferralQr;
    this.menuUserAgreement = menuUserAgreement;
    this.menuVersion = menuVersion;
    this.notificationSwitch = notificationSwitch;
    this.pointsCard = pointsCard;
    this.pointsHint = pointsHint;
    this.pointsRecordBtn = pointsRecordBtn;
    this.pointsValue = pointsValue;
    this.userAvatar = userAvatar;
    this.userNickname = userNickname;
    this.versionText = versionText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Overrides ViewBinding.getRoot with the narrower ScrollView return type, so callers need no
    // cast.
    return rootView;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach; the returned root carries no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the layout root rather than the parent; the root is then added
    // manually, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in alphabetical order of ID name, from account_management_section to
    // version_text, and id always holds the one being tried. Example: if both menu_logout and
    // version_text are missing, fifteen lookups succeed, the sixteenth breaks with id equal to
    // R.id.menu_logout, and only that name appears in the error.
    missingId: {
      id = R.id.account_management_section;
      // ViewBindings.findChildViewById searches the views beneath rootView and returns null when
      // the ID is not among them.
      LinearLayout accountManagementSection = ViewBindings.findChildViewById(rootView, id);
      if (accountManagementSection == null) {
        break missingId;
      }

      id = R.id.check_update_btn;
      // The generic result is cast to MaterialButton at this assignment, so a mismatched view
      // class throws ClassCastException here rather than when the field is used.
      MaterialButton checkUpdateBtn = ViewBindings.findChildViewById(rootView, id);
      if (checkUpdateBtn == null) {
        break missingId;
      }

      id = R.id.copy_device_id_btn;
      TextView copyDeviceIdBtn = ViewBindings.findChildViewById(rootView, id);
      if (copyDeviceIdBtn == null) {
        break missingId;
      }

      id = R.id.dark_mode_status;
      TextView darkModeStatus = ViewBindings.findChildViewById(rootView, id);
      if (darkModeStatus == null) {
        break missingId;
      }

      id = R.id.device_id_text;
      TextView deviceIdText = ViewBindings.findChildViewById(rootView, id);
      if (deviceIdText == null) {
        break missingId;
      }

      id = R.id.exit_app_btn;
      MaterialButton exitAppBtn = ViewBindings.findChildViewById(rootView, id);
      if (exitAppBtn == null) {
        break missingId;
      }

      id = R.id.menu_change_nickname;
      LinearLayout menuChangeNickname = ViewBindings.findChildViewById(rootView, id);
      if (menuChangeNickname == null) {
        break missingId;
      }

      id = R.id.menu_change_password;
      LinearLayout menuChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (menuChangePassword == null) {
        break missingId;
      }

      id = R.id.menu_clear_cache;
      LinearLayout menuClearCache = ViewBindings.findChildViewById(rootView, id);
      if (menuClearCache == null) {
        break missingId;
      }

      id = R.id.menu_customer_service;
      LinearLayout menuCustomerService = ViewBindings.findChildViewById(rootView, id);
      if (menuCustomerService == null) {
        break missingId;
      }

      id = R.id.menu_dark_mode;
      LinearLayout menuDarkMode = ViewBindings.findChildViewById(rootView, id);
      if (menuDarkMode == null) {
        break missingId;
      }

      id = R.id.menu_download_path;
      LinearLayout menuDownloadPath = ViewBindings.findChildViewById(rootView, id);
      if (menuDownloadPath == null) {
        break missingId;
      }

      id = R.id.menu_favorites;
      LinearLayout menuFavorites = ViewBindings.findChildViewById(rootView, id);
      if (menuFavorites == null) {
        break missingId;
      }

      id = R.id.menu_feedback;
      LinearLayout menuFeedback = ViewBindings.findChildViewById(rootView, id);
      if (menuFeedback == null) {
        break missingId;
      }

      id = R.id.menu_history;
      LinearLayout menuHistory = ViewBindings.findChildViewById(rootView, id);
      if (menuHistory == null) {
        break missingId;
      }

      id = R.id.menu_logout;
      LinearLayout menuLogout = ViewBindings.findChildViewById(rootView, id);
      if (menuLogout == null) {
        break missingId;
      }

      id = R.id.menu_my_team;
      LinearLayout menuMyTeam = ViewBindings.findChildViewById(rootView, id);
      if (menuMyTeam == null) {
        break missingId;
      }

      id = R.id.menu_notification;
      LinearLayout menuNotification = ViewBindings.findChildViewById(rootView, id);
      if (menuNotification == null) {
        break missingId;
      }

      id = R.id.menu_privacy;
      LinearLayout menuPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (menuPrivacy == null) {
        break missingId;
      }

      id = R.id.menu_referral_qr;
      LinearLayout menuReferralQr = ViewBindings.findChildViewById(rootView, id);
      if (menuReferralQr == null) {
        break missingId;
      }

      id = R.id.menu_user_agreement;
      LinearLayout menuUserAgreement = ViewBindings.findChildViewById(rootView, id);
      if (menuUserAgreement == null) {
        break missingId;
      }

      id = R.id.menu_version;
      LinearLayout menuVersion = ViewBindings.findChildViewById(rootView, id);
      if (menuVersion == null) {
        break missingId;
      }

      id = R.id.notification_switch;
      SwitchCompat notificationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (notificationSwitch == null) {
        break missingId;
      }

      id = R.id.points_card;
      MaterialCardView pointsCard = ViewBindings.findChildViewById(rootView, id);
      if (pointsCard == null) {
        break missingId;
      }

      id = R.id.points_hint;
      TextView pointsHint = ViewBindings.findChildViewById(rootView, id);
      if (pointsHint == null) {
        break missingId;
      }

      id = R.id.points_record_btn;
      TextView pointsRecordBtn = ViewBindings.findChildViewById(rootView, id);
      if (pointsRecordBtn == null) {
        break missingId;
      }

      id = R.id.points_value;
      TextView pointsValue = ViewBindings.findChildViewById(rootView, id);
      if (pointsValue == null) {
        break missingId;
      }

      id = R.id.user_avatar;
      ImageView userAvatar = ViewBindings.findChildViewById(rootView, id);
      if (userAvatar == null) {
        break missingId;
      }

      id = R.id.user_nickname;
      TextView userNickname = ViewBindings.findChildViewById(rootView, id);
      if (userNickname == null) {
        break missingId;
      }

      // Last lookup; reaching the return below means all thirty views were found.
      id = R.id.version_text;
      TextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      // The cast to ScrollView comes after all child lookups, so a wrong root class throws
      // ClassCastException rather than the missing-view error.
      return new FragmentProfileBinding((ScrollView) rootView, accountManagementSection,
          checkUpdateBtn, copyDeviceIdBtn, darkModeStatus, deviceIdText, exitAppBtn,
          menuChangeNickname, menuChangePassword, menuClearCache, menuCustomerService, menuDarkMode,
          menuDownloadPath, menuFavorites, menuFeedback, menuHistory, menuLogout, menuMyTeam,
          menuNotification, menuPrivacy, menuReferralQr, menuUserAgreement, menuVersion,
          notificationSwitch, pointsCard, pointsHint, pointsRecordBtn, pointsValue, userAvatar,
          userNickname, versionText);
    }
    // Reached only through a break; getResourceName gives the full package:id/entry name, such as
    // the one ending in menu_logout for the example above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
