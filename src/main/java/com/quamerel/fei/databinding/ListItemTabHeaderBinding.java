/*
 * Gives typed access to the five required child views of the list_item_tab_header layout. Both
 * inflate overloads build the view tree and pass its root to bind. bind looks up each child by ID
 * in a fixed order and then either returns a binding that holds all of them or throws an exception
 * naming the first ID it could not find. The root itself is reached only through getRoot.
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

public final class ListItemTabHeaderBinding implements ViewBinding {
  /**
   * This is kept private and exposed through getRoot. bind casts the root to ConstraintLayout
   * without a check, so a layout with any other root type fails with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialDivider divider;

  @NonNull
  public final TextView tabDivider0;

  @NonNull
  public final TextView tabFiller;

  @NonNull
  public final TextView tabHeader0;

  @NonNull
  public final TextView tabHeader1;

  private ListItemTabHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialDivider divider, @NonNull TextView tabDivider0, @NonNull TextView tabFiller,
      @NonNull TextView tabHeader0, @NonNull TextView tabHeader1) {
    this.rootView = rootView;
    this.divider = divider;
    this.tabDivider0 = tabDivider0;
    this.tabFiller = tabFiller;
    this.tabHeader0 = tabHeader0;
    this.tabHeader1 = tabHeader1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemTabHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has nothing to build layout params from, so the root's
    // layout attributes only take effect once some parent adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemTabHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is still passed so the inflater can generate layout params that suit it, but
    // attaching is done by hand below. When attachToParent is true, parent must be non-null or
    // addView throws.
    View root = inflater.inflate(R.layout.list_item_tab_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemTabHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, and any null lookup breaks out of this
    // block. The code after the block therefore sees the ID that failed. For example, if
    // tab_filler is absent, divider and tab_divider_0 pass, id still holds R.id.tab_filler, and
    // the message names that resource.
    missingId: {
      id = R.id.divider;
      // findChildViewById searches the subtrees of the root's children, never the root itself.
      MaterialDivider divider = ViewBindings.findChildViewById(rootView, R.id.divider);
      if (divider == null) {
        break missingId;
      }

      id = R.id.tab_divider_0;
      TextView tabDivider0 = ViewBindings.findChildViewById(rootView, R.id.tab_divider_0);
      if (tabDivider0 == null) {
        break missingId;
      }

      id = R.id.tab_filler;
      TextView tabFiller = ViewBindings.findChildViewById(rootView, R.id.tab_filler);
      if (tabFiller == null) {
        break missingId;
      }

      id = R.id.tab_header_0;
      TextView tabHeader0 = ViewBindings.findChildViewById(rootView, R.id.tab_header_0);
      if (tabHeader0 == null) {
        break missingId;
      }

      id = R.id.tab_header_1;
      TextView tabHeader1 = ViewBindings.findChildViewById(rootView, R.id.tab_header_1);
      if (tabHeader1 == null) {
        break missingId;
      }

      return new ListItemTabHeaderBinding((ConstraintLayout) rootView, divider, tabDivider0,
          tabFiller, tabHeader0, tabHeader1);
    }
    // This is reached only through a break. getResourceName turns the failing integer ID back into
    // its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
