/*
 * Binds the activity_page layout, whose root is an EnSwipeBackLayout wrapping an included
 * activity_base layout. bind finds that include and passes it to ActivityBaseBinding.bind, so
 * callers reach the base app bar, toolbar and content views through activityBase.
 */
package com.quamerel.fei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamerel.fei.R;
import com.quamerel.fei.common.widgets.gw.EnSwipeBackLayout;

public final class ActivityPageBinding implements ViewBinding {
  @NonNull
  private final EnSwipeBackLayout rootView;

  @NonNull
  public final ActivityBaseBinding activityBase;

  /**
   * Same object as rootView, exposed as a public field; getRoot returns the private copy.
   */
  @NonNull
  public final EnSwipeBackLayout pageSwipeBackActivity;

  private ActivityPageBinding(@NonNull EnSwipeBackLayout rootView,
      @NonNull ActivityBaseBinding activityBase,
      @NonNull EnSwipeBackLayout pageSwipeBackActivity) {
    this.rootView = rootView;
    this.activityBase = activityBase;
    this.pageSwipeBackActivity = pageSwipeBackActivity;
  }

  @Override
  @NonNull
  public EnSwipeBackLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; the root is added to it afterwards, and only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPageBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.activity_base;
      View activityBase = ViewBindings.findChildViewById(rootView, id);
      if (activityBase == null) {
        break missingId;
      }
      ActivityBaseBinding binding_activityBase = ActivityBaseBinding.bind(activityBase);

      // The root is cast rather than looked up, since findChildViewById searches only below it. A
      // root of another type throws ClassCastException here, after the include has been bound.
      EnSwipeBackLayout pageSwipeBackActivity = (EnSwipeBackLayout) rootView;

      return new ActivityPageBinding((EnSwipeBackLayout) rootView, binding_activityBase,
          pageSwipeBackActivity);
    }
    // Reached only when the activity_base include itself is absent; views missing inside it are
    // reported by ActivityBaseBinding.bind instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
