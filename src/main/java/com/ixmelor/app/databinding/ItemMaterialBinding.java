/*
 * Wraps the item_material layout, a MaterialCardView with a name, a count, an icon and two badges,
 * all of them TextViews. inflate creates the card and always hands it to bind, which looks up the
 * five children by id in a fixed order. A missing child makes bind throw a NullPointerException
 * naming it, so the constructor runs only when all five were found.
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

public final class ItemMaterialBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView hotBadge;

  @NonNull
  public final TextView materialCount;

  /**
   * Typed as a TextView, so the icon is shown as text rather than as an image.
   */
  @NonNull
  public final TextView materialIcon;

  @NonNull
  public final TextView materialName;

  @NonNull
  public final TextView newBadge;

  /**
   * Private and reached only from bind after every lookup has succeeded.
   */
  private ItemMaterialBinding(@NonNull MaterialCardView rootView, @NonNull TextView hotBadge,
      @NonNull TextView materialCount, @NonNull TextView materialIcon,
      @NonNull TextView materialName, @NonNull TextView newBadge) {
    this.rootView = rootView;
    this.hotBadge = hotBadge;
    this.materialCount = materialCount;
    this.materialIcon = materialIcon;
    this.materialName = materialName;
    this.newBadge = newBadge;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMaterialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMaterialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params without being attached. The card is added to it below only
    // when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_material, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMaterialBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // The checks run in field order. If material_name were missing, hot_badge, material_count
      // and material_icon would be found first, and id would stay at R.id.material_name.
      id = R.id.hot_badge;
      TextView hotBadge = ViewBindings.findChildViewById(rootView, id);
      if (hotBadge == null) {
        break missingId;
      }

      id = R.id.material_count;
      TextView materialCount = ViewBindings.findChildViewById(rootView, id);
      if (materialCount == null) {
        break missingId;
      }

      id = R.id.material_icon;
      TextView materialIcon = ViewBindings.findChildViewById(rootView, id);
      if (materialIcon == null) {
        break missingId;
      }

      id = R.id.material_name;
      TextView materialName = ViewBindings.findChildViewById(rootView, id);
      if (materialName == null) {
        break missingId;
      }

      id = R.id.new_badge;
      TextView newBadge = ViewBindings.findChildViewById(rootView, id);
      if (newBadge == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the root is a MaterialCardView.
      return new ItemMaterialBinding((MaterialCardView) rootView, hotBadge, materialCount,
          materialIcon, materialName, newBadge);
    }
    // Reached only through a break. getResourceName turns the id into its full resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
