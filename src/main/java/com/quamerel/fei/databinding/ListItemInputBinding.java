/*
 * Wraps an inflated list_item_input tree in typed references to its four child views. Either
 * inflate overload builds the tree and passes its root to bind. bind finds each child by id, then
 * either builds the binding around the root or throws naming the first absent id. The fields are
 * final and set once, so a binding stays tied to the one tree it was made from.
 */
package com.quamerel.fei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamerel.fei.R;
import com.google.android.material.divider.MaterialDivider;

/**
 * Binding for list_item_input: a description above a text field with an icon beside it, and a
 * divider, under a ConstraintLayout root.
 */
public final class ListItemInputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final MaterialDivider divider;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final EditText input;

  private ListItemInputBinding(@NonNull ConstraintLayout rootView, @NonNull TextView description,
      @NonNull MaterialDivider divider, @NonNull ImageView icon, @NonNull EditText input) {
    this.rootView = rootView;
    this.description = description;
    this.divider = divider;
    this.icon = icon;
    this.input = input;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout attributes from the XML are not resolved against any
   * container, and nothing is attached.
   */
  @NonNull
  public static ListItemInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so that the root's layout attributes become layout parameters of the
    // parent's type, while attaching is left to the step below.
    View root = inflater.inflate(R.layout.list_item_input, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails here with a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemInputBinding bind(@NonNull View rootView) {
    // Lookups run in field order and the first absent id is reported.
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

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.input;
      EditText input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws.
      return new ListItemInputBinding((ConstraintLayout) rootView, description, divider, icon,
          input);
    }
    // This is reached only by a break, so id holds the view that was not found. For example, with
    // the description found but no divider, id is R.id.divider and the message ends in that
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
