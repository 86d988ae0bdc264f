/*
 * Gives typed access to the check box, description and divider of an inflated
 * list_item_settings_check_box tree. The inflate overloads create the tree and pass its root to
 * bind. bind looks the three children up by id in a fixed order, then either builds the binding or
 * throws naming the first absent id. bind is public, so a caller can also use it on a view it
 * already holds, without inflating.
 */
package com.quamerel.fei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamerel.fei.R;
import com.google.android.material.divider.MaterialDivider;

/**
 * Binding for list_item_settings_check_box: a check box, its description and a divider under a
 * ConstraintLayout root.
 */
public final class ListItemSettingsCheckBoxBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final MaterialDivider divider;

  @NonNull
  public final CheckBox settingCheckBox;

  private ListItemSettingsCheckBoxBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView description, @NonNull MaterialDivider divider,
      @NonNull CheckBox settingCheckBox) {
    this.rootView = rootView;
    this.description = description;
    this.divider = divider;
    this.settingCheckBox = settingCheckBox;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemSettingsCheckBoxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemSettingsCheckBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent gives the root layout parameters of the parent's type but
    // leaves it detached.
    View root = inflater.inflate(R.layout.list_item_settings_check_box, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemSettingsCheckBoxBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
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

      id = R.id.setting_check_box;
      CheckBox settingCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (settingCheckBox == null) {
        break missingId;
      }

      // The cast runs only after every lookup has succeeded, so a root of another type throws
      // ClassCastException rather than the missing-id error.
      return new ListItemSettingsCheckBoxBinding((ConstraintLayout) rootView, description, divider,
          settingCheckBox);
    }
    // id still holds the value set before the failing lookup. A missing setting_check_box
    // therefore reports that name, even though description and divider were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
