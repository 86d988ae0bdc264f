/*
 * Gives typed access to the description, slider and divider of an inflated
 * list_item_settings_slider tree. The inflate overloads create the tree and hand its root to bind.
 * bind looks the three children up by id and throws with the name of the first absent id.
 * Otherwise it wraps them with the root cast to ConstraintLayout.
 */
package com.quamerel.fei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamerel.fei.R;
import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.slider.Slider;

/**
 * Binding for list_item_settings_slider: a description, a slider and a divider under a
 * ConstraintLayout root.
 */
public final class ListItemSettingsSliderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final MaterialDivider divider;

  /**
   * This is the Material Components Slider, not a platform SeekBar, so its value is read and
   * observed through that library's API.
   */
  @NonNull
  public final Slider slider;

  private ListItemSettingsSliderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView description, @NonNull MaterialDivider divider, @NonNull Slider slider) {
    this.rootView = rootView;
    this.description = description;
    this.divider = divider;
    this.slider = slider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemSettingsSliderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemSettingsSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent resolves the root's layout attributes into parameters for it, while false
    // leaves attaching to addView below.
    View root = inflater.inflate(R.layout.list_item_settings_slider, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemSettingsSliderBinding bind(@NonNull View rootView) {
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

      id = R.id.slider;
      // A null here means no view with this id sits below the root, and it sends control to the
      // throw with id still set to R.id.slider.
      Slider slider = ViewBindings.findChildViewById(rootView, id);
      if (slider == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded.
      return new ListItemSettingsSliderBinding((ConstraintLayout) rootView, description, divider,
          slider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
