/*
 * Wraps the item_category_chip layout, whose root is itself a TextView. The binding therefore does
 * no id lookup, and chipText and the root are the same object.
 */
package com.ixmelor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixmelor.app.R;

public final class ItemCategoryChipBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView chipText;

  private ItemCategoryChipBinding(@NonNull TextView rootView, @NonNull TextView chipText) {
    this.rootView = rootView;
    this.chipText = chipText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategoryChipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCategoryChipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_category_chip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategoryChipBinding bind(@NonNull View rootView) {
    // An explicit null check that throws with the parameter's name, because no lookup runs here
    // that would fail on its own.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is used directly as the chip's text view. The cast throws ClassCastException if the
    // layout's root is not a TextView.
    TextView chipText = (TextView) rootView;

    return new ItemCategoryChipBinding((TextView) rootView, chipText);
  }
}
