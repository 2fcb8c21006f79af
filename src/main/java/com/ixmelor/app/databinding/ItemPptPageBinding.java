/*
 * Binds a card-shaped list item holding a page number label, title and content text inputs, and a
 * remove button, with each child held in a final field. inflate builds the view tree from
 * R.layout.item_ppt_page and passes it to bind, and bind can also wrap a tree that already exists.
 * bind resolves each child by ID before it calls the constructor, so every field of a returned
 * instance is non-null.
 */
package com.ixmelor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixmelor.app.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

public final class ItemPptPageBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageButton btnRemovePage;

  @NonNull
  public final TextInputEditText etPageContent;

  @NonNull
  public final TextInputEditText etPageTitle;

  @NonNull
  public final TextView tvPageNum;

  private ItemPptPageBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageButton btnRemovePage, @NonNull TextInputEditText etPageContent,
      @NonNull TextInputEditText etPageTitle, @NonNull TextView tvPageNum) {
    this.rootView = rootView;
    this.btnRemovePage = btnRemovePage;
    this.etPageContent = etPageContent;
    this.etPageTitle = etPageTitle;
    this.tvPageNum = tvPageNum;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPptPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the inflated root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPptPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attaching is requested, so the parent only
    // supplies layout params and the single addView below does the attaching.
    View root = inflater.inflate(R.layout.item_ppt_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPptPageBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // Lookups run in a fixed order and stop at the first failure, so a later child is never
    // searched for once an earlier one is missing.
    missingId: {
      id = R.id.btn_remove_page;
      ImageButton btnRemovePage = ViewBindings.findChildViewById(rootView, id);
      if (btnRemovePage == null) {
        break missingId;
      }

      id = R.id.et_page_content;
      TextInputEditText etPageContent = ViewBindings.findChildViewById(rootView, id);
      if (etPageContent == null) {
        break missingId;
      }

      id = R.id.et_page_title;
      TextInputEditText etPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (etPageTitle == null) {
        break missingId;
      }

      id = R.id.tv_page_num;
      TextView tvPageNum = ViewBindings.findChildViewById(rootView, id);
      if (tvPageNum == null) {
        break missingId;
      }

      // The cast assumes the layout root is a MaterialCardView; any other root type throws
      // ClassCastException here instead of the missing-view exception below.
      return new ItemPptPageBinding((MaterialCardView) rootView, btnRemovePage, etPageContent,
          etPageTitle, tvPageNum);
    }
    // Reached only through a break. For example, if the remove button is found but et_page_content
    // is not, id still holds R.id.et_page_content and its full resource name goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
