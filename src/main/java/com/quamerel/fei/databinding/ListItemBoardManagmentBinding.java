/*
 * Builds a typed handle over the views of the list_item_board_managment layout. The inflate
 * overloads create the view tree from that layout and pass it to bind, which finds each of the six
 * required children by id and stores them in public final fields. bind can also be called on a
 * tree inflated elsewhere. A missing child makes bind throw rather than return a half-filled
 * object, so every field of a returned instance is non-null.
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

public final class ListItemBoardManagmentBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and exposed through getRoot with its concrete
   * ConstraintLayout type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backIcon;

  @NonNull
  public final TextView description;

  @NonNull
  public final MaterialDivider divider;

  @NonNull
  public final ImageView homeIcon;

  @NonNull
  public final ImageView moveIcon;

  @NonNull
  public final ImageView removeIcon;

  /**
   * Private, so instances come only from bind and only after every lookup has succeeded.
   */
  private ListItemBoardManagmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backIcon, @NonNull TextView description,
      @NonNull MaterialDivider divider, @NonNull ImageView homeIcon, @NonNull ImageView moveIcon,
      @NonNull ImageView removeIcon) {
    this.rootView = rootView;
    this.backIcon = backIcon;
    this.description = description;
    this.divider = divider;
    this.homeIcon = homeIcon;
    this.moveIcon = moveIcon;
    this.removeIcon = removeIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflated root gets no layout parameters from a container until a caller
   * adds it somewhere.
   */
  @NonNull
  public static ListItemBoardManagmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always given false and the view is added afterwards, so parent only supplies
   * layout parameters here; attachToParent true needs a non-null parent.
   */
  @NonNull
  public static ListItemBoardManagmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_board_managment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout, because it is cast to one when the object is built.
   */
  @NonNull
  public static ListItemBoardManagmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Checks run in field order, so when several views are missing the error names the earliest
    // lookup, for example back_icon rather than description.
    missingId: {
      id = R.id.back_icon;
      ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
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

      id = R.id.home_icon;
      ImageView homeIcon = ViewBindings.findChildViewById(rootView, id);
      if (homeIcon == null) {
        break missingId;
      }

      id = R.id.move_icon;
      ImageView moveIcon = ViewBindings.findChildViewById(rootView, id);
      if (moveIcon == null) {
        break missingId;
      }

      id = R.id.remove_icon;
      ImageView removeIcon = ViewBindings.findChildViewById(rootView, id);
      if (removeIcon == null) {
        break missingId;
      }

      return new ListItemBoardManagmentBinding((ConstraintLayout) rootView, backIcon, description,
          divider, homeIcon, moveIcon, removeIcon);
    }
    // Reached only through a break, when id still holds the id of the absent view; its resource
    // name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
