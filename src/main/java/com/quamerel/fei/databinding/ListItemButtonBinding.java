/*
 * Builds a typed handle over the list_item_button layout, whose root is a LinearLayout holding
 * three button TextViews and two divider TextViews. inflate creates the tree and passes it to
 * bind. bind finds the five children by id and fails with a NullPointerException naming the first
 * one that is missing. buttonsHolder and the private root refer to the same view.
 */
package com.quamerel.fei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamerel.fei.R;

public final class ListItemButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView button0;

  @NonNull
  public final TextView button1;

  @NonNull
  public final TextView button2;

  /**
   * Same object as rootView: it is taken from the root, not looked up by id, so changes to it
   * affect the whole item.
   */
  @NonNull
  public final LinearLayout buttonsHolder;

  @NonNull
  public final TextView divider1;

  @NonNull
  public final TextView divider2;

  private ListItemButtonBinding(@NonNull LinearLayout rootView, @NonNull TextView button0,
      @NonNull TextView button1, @NonNull TextView button2, @NonNull LinearLayout buttonsHolder,
      @NonNull TextView divider1, @NonNull TextView divider2) {
    this.rootView = rootView;
    this.button0 = button0;
    this.button1 = button1;
    this.button2 = button2;
    this.buttonsHolder = buttonsHolder;
    this.divider1 = divider1;
    this.divider2 = divider2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToParent false and adds the view afterwards, so parent only gives layout
   * parameters; passing true needs a non-null parent.
   */
  @NonNull
  public static ListItemButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemButtonBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // If both button_1 and divider_2 are absent, the exception names button_1, because the checks
    // stop at the first failure.
    missingId: {
      id = R.id.button_0;
      TextView button0 = ViewBindings.findChildViewById(rootView, id);
      if (button0 == null) {
        break missingId;
      }

      id = R.id.button_1;
      TextView button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button_2;
      TextView button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      // The holder is the root itself, so it comes from a cast instead of a child lookup; a root
      // that is not a LinearLayout throws ClassCastException here.
      LinearLayout buttonsHolder = (LinearLayout) rootView;

      id = R.id.divider_1;
      TextView divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.divider_2;
      TextView divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      return new ListItemButtonBinding((LinearLayout) rootView, button0, button1, button2,
          buttonsHolder, divider1, divider2);
    }
    // id holds the last value assigned before the break, which is the id whose lookup returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
