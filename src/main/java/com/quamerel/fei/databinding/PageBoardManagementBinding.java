/*
 * Gives typed access to the board-management page layout: a divider, a RecyclerView list and a
 * message TextView under a ConstraintLayout root. The inflate overloads inflate
 * page_board_management and hand the root to bind. bind resolves the three children in order and
 * fails on the first one absent, so a binding it returns never carries a null view.
 */
package com.quamerel.fei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamerel.fei.R;
import com.google.android.material.divider.MaterialDivider;

public final class PageBoardManagementBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialDivider divider;

  /**
   * This is typed as RecyclerView. The generic lookup in bind inserts a cast, so a view with this
   * ID that is not a RecyclerView throws a ClassCastException, not a null.
   */
  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView message;

  private PageBoardManagementBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialDivider divider, @NonNull RecyclerView list, @NonNull TextView message) {
    this.rootView = rootView;
    this.divider = divider;
    this.list = list;
    this.message = message;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageBoardManagementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageBoardManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is false here so the inflater only borrows the parent's layout params. The
    // explicit addView below performs the attach, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.page_board_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageBoardManagementBinding bind(@NonNull View rootView) {
    int id;
    // The order is divider, list, message. The first null stops the search, and because id was set
    // right before that lookup, the exception names exactly that view.
    missingId: {
      id = R.id.divider;
      MaterialDivider divider = ViewBindings.findChildViewById(rootView, R.id.divider);
      if (divider == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, R.id.list);
      if (list == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, R.id.message);
      if (message == null) {
        break missingId;
      }

      // The root is cast without a check. Only a layout whose top element is a ConstraintLayout
      // can be bound here.
      return new PageBoardManagementBinding((ConstraintLayout) rootView, divider, list, message);
    }
    // This is reached only through a break, with id holding the ID whose lookup came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
