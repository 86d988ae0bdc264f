/*
 * Gives typed access to the title, divider and seven radio buttons of an inflated
 * list_item_settings_radio tree. Both inflate overloads lead into bind. bind looks up nine ids in
 * turn, then either wraps the views with the root or throws for the first id that is absent. Every
 * one of the nine views is required, so a layout that lacks any of them cannot be bound at all.
 */
package com.quamerel.fei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamerel.fei.R;
import com.google.android.material.divider.MaterialDivider;

/**
 * Binding for list_item_settings_radio: a title, seven radio buttons and a divider under a
 * ConstraintLayout root. The buttons share one RadioGroup in the layout, which has no id and so no
 * field here.
 */
public final class ListItemSettingsRadioBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialDivider divider;

  /**
   * radioButton0 to radioButton6 map one to one onto the ids radio_button_0 to radio_button_6, so
   * the n in a field name is the n in its id.
   */
  @NonNull
  public final RadioButton radioButton0;

  @NonNull
  public final RadioButton radioButton1;

  @NonNull
  public final RadioButton radioButton2;

  @NonNull
  public final RadioButton radioButton3;

  @NonNull
  public final RadioButton radioButton4;

  @NonNull
  public final RadioButton radioButton5;

  @NonNull
  public final RadioButton radioButton6;

  @NonNull
  public final TextView title;

  /**
   * The views are taken in the alphabetical order of the field names, which is also the order bind
   * looks them up in, with title after the buttons.
   */
  private ListItemSettingsRadioBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialDivider divider, @NonNull RadioButton radioButton0,
      @NonNull RadioButton radioButton1, @NonNull RadioButton radioButton2,
      @NonNull RadioButton radioButton3, @NonNull RadioButton radioButton4,
      @NonNull RadioButton radioButton5, @NonNull RadioButton radioButton6,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.divider = divider;
    this.radioButton0 = radioButton0;
    this.radioButton1 = radioButton1;
    this.radioButton2 = radioButton2;
    this.radioButton3 = radioButton3;
    this.radioButton4 = radioButton4;
    this.radioButton5 = radioButton5;
    this.radioButton6 = radioButton6;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemSettingsRadioBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root's layout attributes unresolved and the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemSettingsRadioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the root layout parameters of the
    // parent's type. Attaching, when asked for, is then done by addView.
    View root = inflater.inflate(R.layout.list_item_settings_radio, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemSettingsRadioBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // The lookup order decides which id is reported when several are absent. With no divider and
      // no title, the message names divider, because the first break skips the rest.
      id = R.id.divider;
      MaterialDivider divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.radio_button_0;
      RadioButton radioButton0 = ViewBindings.findChildViewById(rootView, id);
      if (radioButton0 == null) {
        break missingId;
      }

      id = R.id.radio_button_1;
      RadioButton radioButton1 = ViewBindings.findChildViewById(rootView, id);
      if (radioButton1 == null) {
        break missingId;
      }

      id = R.id.radio_button_2;
      RadioButton radioButton2 = ViewBindings.findChildViewById(rootView, id);
      if (radioButton2 == null) {
        break missingId;
      }

      id = R.id.radio_button_3;
      RadioButton radioButton3 = ViewBindings.findChildViewById(rootView, id);
      if (radioButton3 == null) {
        break missingId;
      }

      id = R.id.radio_button_4;
      RadioButton radioButton4 = ViewBindings.findChildViewById(rootView, id);
      if (radioButton4 == null) {
        break missingId;
      }

      id = R.id.radio_button_5;
      RadioButton radioButton5 = ViewBindings.findChildViewById(rootView, id);
      if (radioButton5 == null) {
        break missingId;
      }

      id = R.id.radio_button_6;
      RadioButton radioButton6 = ViewBindings.findChildViewById(rootView, id);
      if (radioButton6 == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast is checked only after all nine lookups, so a root that is not a ConstraintLayout
      // fails with ClassCastException rather than a missing-id error.
      return new ListItemSettingsRadioBinding((ConstraintLayout) rootView, divider, radioButton0,
          radioButton1, radioButton2, radioButton3, radioButton4, radioButton5, radioButton6,
          title);
    }
    // This runs only after a break. getResourceName turns the int id into its full resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
