/*
 * Binds the activity_menu layout: a ConstraintLayout root containing a bottom sheet, a drag
 * handle, a CoordinatorLayout holder and sixteen included option rows. bind checks the sheet,
 * handle and holder, takes the root itself as menuContent, then finds each include and wraps it
 * with FragmentMenuOptionBinding.bind. The binding is built only after every lookup succeeds, so
 * callers get all twenty fields filled or an exception.
 */
package com.quamerel.fei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamerel.fei.R;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;

/**
 * The option fields are declared in name order: 0, 1, 10 to 15, then 2 to 9. The constructor, bind
 * and the final new call keep that same order, so a new option must be added at the matching
 * position in each of them.
 */
public final class ActivityMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bottomSheet;

  @NonNull
  public final BottomSheetDragHandleView bottomSheetDragHandle;

  /**
   * Same object as rootView; bind casts the root instead of looking it up.
   */
  @NonNull
  public final ConstraintLayout menuContent;

  @NonNull
  public final CoordinatorLayout menuContentHolder;

  /**
   * Each menuOption field is a nested binding for one included row, so that row's views are
   * reached through the nested object, not through this class.
   */
  @NonNull
  public final FragmentMenuOptionBinding menuOption0;

  @NonNull
  public final FragmentMenuOptionBinding menuOption1;

  @NonNull
  public final FragmentMenuOptionBinding menuOption10;

  @NonNull
  public final FragmentMenuOptionBinding menuOption11;

  @NonNull
  public final FragmentMenuOptionBinding menuOption12;

  @NonNull
  public final FragmentMenuOptionBinding menuOption13;

  @NonNull
  public final FragmentMenuOptionBinding menuOption14;

  @NonNull
  public final FragmentMenuOptionBinding menuOption15;

  @NonNull
  public final FragmentMenuOptionBinding menuOption2;

  @NonNull
  public final FragmentMenuOptionBinding menuOption3;

  @NonNull
  public final FragmentMenuOptionBinding menuOption4;

  @NonNull
  public final FragmentMenuOptionBinding menuOption5;

  @NonNull
  public final FragmentMenuOptionBinding menuOption6;

  @NonNull
  public final FragmentMenuOptionBinding menuOption7;

  @NonNull
  public final FragmentMenuOptionBinding menuOption8;

  @NonNull
  public final FragmentMenuOptionBinding menuOption9;

  /**
   * All sixteen option parameters share one type, so the compiler cannot catch two arguments
   * passed in swapped positions. The order here must match the new call in bind exactly.
   */
  private ActivityMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bottomSheet,
      @NonNull BottomSheetDragHandleView bottomSheetDragHandle,
      @NonNull ConstraintLayout menuContent, @NonNull CoordinatorLayout menuContentHolder,
      @NonNull FragmentMenuOptionBinding menuOption0,
      @NonNull FragmentMenuOptionBinding menuOption1,
      @NonNull FragmentMenuOptionBinding menuOption10,
      @NonNull FragmentMenuOptionBinding menuOption11,
      @NonNull FragmentMenuOptionBinding menuOption12,
      @NonNull FragmentMenuOptionBinding menuOption13,
      @NonNull FragmentMenuOptionBinding menuOption14,
      @NonNull FragmentMenuOptionBinding menuOption15,
      @NonNull FragmentMenuOptionBinding menuOption2,
      @NonNull FragmentMenuOptionBinding menuOption3,
      @NonNull FragmentMenuOptionBinding menuOption4,
      @NonNull FragmentMenuOptionBinding menuOption5,
      @NonNull FragmentMenuOptionBinding menuOption6,
      @NonNull FragmentMenuOptionBinding menuOption7,
      @NonNull FragmentMenuOptionBinding menuOption8,
      @NonNull FragmentMenuOptionBinding menuOption9) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.bottomSheetDragHandle = bottomSheetDragHandle;
    this.menuContent = menuContent;
    this.menuContentHolder = menuContentHolder;
    this.menuOption0 = menuOption0;
    this.menuOption1 = menuOption1;
    this.menuOption10 = menuOption10;
    this.menuOption11 = menuOption11;
    this.menuOption12 = menuOption12;
    this.menuOption13 = menuOption13;
    this.menuOption14 = menuOption14;
    this.menuOption15 = menuOption15;
    this.menuOption2 = menuOption2;
    this.menuOption3 = menuOption3;
    this.menuOption4 = menuOption4;
    this.menuOption5 = menuOption5;
    this.menuOption6 = menuOption6;
    this.menuOption7 = menuOption7;
    this.menuOption8 = menuOption8;
    this.menuOption9 = menuOption9;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attachment happens through addView, and only
    // when attachToParent is set.
    View root = inflater.inflate(R.layout.activity_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookup order decides which id is reported when several are missing. Because the options
   * follow name order, a layout lacking both menu_option_2 and menu_option_10 reports
   * menu_option_10.
   */
  @NonNull
  public static ActivityMenuBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // The sheet and its drag handle are checked first, so their absence is reported before any
      // holder or option problem.
      id = R.id.bottom_sheet;
      ConstraintLayout bottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheet == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_drag_handle;
      BottomSheetDragHandleView bottomSheetDragHandle = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetDragHandle == null) {
        break missingId;
      }

      // findChildViewById searches only the root's descendants, so the root is cast directly. A
      // root of another type throws ClassCastException here, after the first two lookups have
      // passed.
      ConstraintLayout menuContent = (ConstraintLayout) rootView;

      id = R.id.menu_content_holder;
      CoordinatorLayout menuContentHolder = ViewBindings.findChildViewById(rootView, id);
      if (menuContentHolder == null) {
        break missingId;
      }

      // Each option is first found as a plain View and null-checked, then passed to
      // FragmentMenuOptionBinding.bind. Any failure inside that call propagates from there rather
      // than through the throw at the end.
      id = R.id.menu_option_0;
      View menuOption0 = ViewBindings.findChildViewById(rootView, id);
      if (menuOption0 == null) {
        break missingId;
      }
      // Each option is bound before the next is looked up, so a failure inside option 0 is raised
      // even when later options are missing too.
      FragmentMenuOptionBinding binding_menuOption0 = FragmentMenuOptionBinding.bind(menuOption0);

      id = R.id.menu_option_1;
      View menuOption1 = ViewBindings.findChildViewById(rootView, id);
      if (menuOption1 == null) {
        break missingId;
      }
      FragmentMenuOptionBinding binding_menuOption1 = FragmentMenuOptionBinding.bind(menuOption1);

      // Option 10 comes third, directly after option 1, following the name order of the fields.
      id = R.id.menu_option_10;
      View menuOption10 = ViewBindings.findChildViewById(rootView, id);
      if (menuOption10 == null) {
        break missingId;
      }
      FragmentMenuOptionBinding binding_menuOption10 = FragmentMenuOptionBinding.bind(menuOption10);

      id = R.id.menu_option_11;
      View menuOption11 = ViewBindings.findChildViewById(rootView, id);
      if (menuOption11 == null) {
        break missingId;
      }
      FragmentMenuOptionBinding binding_menuOption11 = FragmentMenuOptionBinding.bind(menuOption11);

      id = R.id.menu_option_12;
      View menuOption12 = ViewBindings.findChildViewById(rootView, id);
      if (menuOption12 == null) {
        break missingId;
      }
      FragmentMenuOptionBinding binding_menuOption12 = FragmentMenuOptionBinding.bind(menuOption12);

      id = R.id.menu_option_13;
      View menuOption13 = ViewBindings.findChildViewById(rootView, id);
      if (menuOption13 == null) {
        break missingId;
      }
      FragmentMenuOptionBinding binding_menuOption13 = FragmentMenuOptionBinding.bind(menuOption13);

      id = R.id.menu_option_14;
      View menuOption14 = ViewBindings.findChildViewById(rootView, id);
      if (menuOption14 == null) {
        break missingId;
      }
      FragmentMenuOptionBinding binding_menuOption14 = FragmentMenuOptionBinding.bind(menuOption14);

      id = R.id.menu_option_15;
      View menuOption15 = ViewBindings.findChildViewById(rootView, id);
      if (menuOption15 == null) {
        break missingId;
      }
      FragmentMenuOptionBinding binding_menuOption15 = FragmentMenuOptionBinding.bind(menuOption15);

      // Option 2 is reached only after options 10 to 15 have been found and bound.
      id = R.id.menu_option_2;
      View menuOption2 = ViewBindings.findChildViewById(rootView, id);
      if (menuOption2 == null) {
        break missingId;
      }
      FragmentMenuOptionBinding binding_menuOption2 = FragmentMenuOptionBinding.bind(menuOption2);

      id = R.id.menu_option_3;
      View menuOption3 = ViewBindings.findChildViewById(rootView, id);
      if (menuOption3 == null) {
        break missingId;
      }
      FragmentMenuOptionBinding binding_menuOption3 = FragmentMenuOptionBinding.bind(menuOption3);

      id = R.id.menu_option_4;
      View menuOption4 = ViewBindings.findChildViewById(rootView, id);
      if (menuOption4 == null) {
        break missingId;
      }
      FragmentMenuOptionBinding binding_menuOption4 = FragmentMenuOptionBinding.bind(menuOption4);

      id = R.id.menu_option_5;
      View menuOption5 = ViewBindings.findChildViewById(rootView, id);
      if (menuOption5 == null) {
        break missingId;
      }
      FragmentMenuOptionBinding binding_menuOption5 = FragmentMenuOptionBinding.bind(menuOption5);

      id = R.id.menu_option_6;
      View menuOption6 = ViewBindings.findChildViewById(rootView, id);
      if (menuOption6 == null) {
        break missingId;
      }
      FragmentMenuOptionBinding binding_menuOption6 = FragmentMenuOptionBinding.bind(menuOption6);

      id = R.id.menu_option_7;
      View menuOption7 = ViewBindings.findChildViewById(rootView, id);
      if (menuOption7 == null) {
        break missingId;
      }
      FragmentMenuOptionBinding binding_menuOption7 = FragmentMenuOptionBinding.bind(menuOption7);

      id = R.id.menu_option_8;
      View menuOption8 = ViewBindings.findChildViewById(rootView, id);
      if (menuOption8 == null) {
        break missingId;
      }
      FragmentMenuOptionBinding binding_menuOption8 = FragmentMenuOptionBinding.bind(menuOption8);

      id = R.id.menu_option_9;
      View menuOption9 = ViewBindings.findChildViewById(rootView, id);
      if (menuOption9 == null) {
        break missingId;
      }
      // Option 9 is the last lookup; getting past it means all sixteen includes were found and
      // bound.
      FragmentMenuOptionBinding binding_menuOption9 = FragmentMenuOptionBinding.bind(menuOption9);

      // The arguments are positional and follow the constructor's name-ordered list. menuContent
      // and rootView receive the same object.
      return new ActivityMenuBinding((ConstraintLayout) rootView, bottomSheet,
          bottomSheetDragHandle, menuContent, menuContentHolder, binding_menuOption0,
          binding_menuOption1, binding_menuOption10, binding_menuOption11, binding_menuOption12,
          binding_menuOption13, binding_menuOption14, binding_menuOption15, binding_menuOption2,
          binding_menuOption3, binding_menuOption4, binding_menuOption5, binding_menuOption6,
          binding_menuOption7, binding_menuOption8, binding_menuOption9);
    }
    // For example, a missing seventh option yields "Missing required view with ID:
    // com.quamerel.fei:id/menu_option_7".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
