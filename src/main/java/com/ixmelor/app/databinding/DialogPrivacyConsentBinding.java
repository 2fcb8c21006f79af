/*
 * Binds the privacy consent dialog layout to typed fields for its agree button and four text
 * views. inflate builds the view tree and passes the root to bind, or callers pass an existing
 * root to bind directly. bind resolves each child by id and builds the holder only when all five
 * exist; otherwise it throws, naming the missing id. getRoot returns the LinearLayout that serves
 * as the dialog's content.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixmelor.app.R;

public final class DialogPrivacyConsentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * btnAgree is a Button, while btnDisagree is a TextView; changing a widget's type in the layout
   * requires changing the matching field type here, or the cast in bind fails.
   */
  @NonNull
  public final Button btnAgree;

  @NonNull
  public final TextView btnDisagree;

  @NonNull
  public final TextView linkPrivacyPolicy;

  @NonNull
  public final TextView linkUserAgreement;

  @NonNull
  public final TextView privacyDialogContent;

  private DialogPrivacyConsentBinding(@NonNull LinearLayout rootView, @NonNull Button btnAgree,
      @NonNull TextView btnDisagree, @NonNull TextView linkPrivacyPolicy,
      @NonNull TextView linkUserAgreement, @NonNull TextView privacyDialogContent) {
    this.rootView = rootView;
    this.btnAgree = btnAgree;
    this.btnDisagree = btnDisagree;
    this.linkPrivacyPolicy = linkPrivacyPolicy;
    this.linkUserAgreement = linkUserAgreement;
    this.privacyDialogContent = privacyDialogContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPrivacyConsentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPrivacyConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the returned view is the dialog root; attaching, when
    // requested, happens separately below.
    View root = inflater.inflate(R.layout.dialog_privacy_consent, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPrivacyConsentBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    // Lookups run in field order, so if several views are missing, only the first one in this
    // order is reported.
    missingId: {
      id = R.id.btn_agree;
      Button btnAgree = ViewBindings.findChildViewById(rootView, id);
      if (btnAgree == null) {
        break missingId;
      }

      id = R.id.btn_disagree;
      TextView btnDisagree = ViewBindings.findChildViewById(rootView, id);
      if (btnDisagree == null) {
        break missingId;
      }

      id = R.id.link_privacy_policy;
      TextView linkPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (linkPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.link_user_agreement;
      TextView linkUserAgreement = ViewBindings.findChildViewById(rootView, id);
      if (linkUserAgreement == null) {
        break missingId;
      }

      id = R.id.privacy_dialog_content;
      TextView privacyDialogContent = ViewBindings.findChildViewById(rootView, id);
      if (privacyDialogContent == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type makes this cast throw
      // ClassCastException.
      return new DialogPrivacyConsentBinding((LinearLayout) rootView, btnAgree, btnDisagree,
          linkPrivacyPolicy, linkUserAgreement, privacyDialogContent);
    }
    // Example: with link_user_agreement absent, id still holds R.id.link_user_agreement, and the
    // message ends with its full name, such as "...:id/link_user_agreement".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
