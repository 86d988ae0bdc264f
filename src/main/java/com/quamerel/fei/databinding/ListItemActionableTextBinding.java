/*
 * Binds a list row: a ConstraintLayout root holding two TextViews, a MaterialDivider and two
 * ImageViews. inflate builds the row and passes it to bind. bind resolves the five children by id
 * in field order. It returns a binding with all of them set, or throws with the resource name of
 * the first id it could not find.
 */
package com.quamerel.fei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamerel.fei.R;
import com.google.android.material.divider.MaterialDivider;

public final class ListItemActionableTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView actionText;

  @NonNull
  public final TextView description;

  @NonNull
  public final MaterialDivider divider;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView secondaryIcon;

  private ListItemActionableTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView actionText, @NonNull TextView description, @NonNull MaterialDivider divider,
      @NonNull ImageView icon, @NonNull ImageView secondaryIcon) {
    this.rootView = rootView;
    this.actionText = actionText;
    this.description = description;
    this.divider = divider;
    this.icon = icon;
    this.secondaryIcon = secondaryIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemActionableTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemActionableTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. The row is added to it by hand when attachToParent
    // is true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.list_item_actionable_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemActionableTextBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which names it in the exception.
    int id;
    // A null result breaks out with id on that lookup. If action_text and description resolve but
    // divider does not, icon and secondary_icon are never searched, and the error names divider.
    missingId: {
      id = R.id.action_text;
      TextView actionText = ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.divider;
      MaterialDivider divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The search covers only the views under this row's root, so the same id used in other
      // layouts does not clash.
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.secondary_icon;
      ImageView secondaryIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondaryIcon == null) {
        break missingId;
      }

      // Every child was found. The root must be a ConstraintLayout for this cast.
      return new ListItemActionableTextBinding((ConstraintLayout) rootView, actionText, description,
          divider, icon, secondaryIcon);
    }
    // Runs only after a break. getResourceName gives the readable name of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
