/*
 * Wraps a layout whose only view is a TextView root. The binding exposes no child fields, only
 * getRoot(). The inflate overloads build that view and pass it to bind, which checks it and casts
 * it.
 */
package com.quamerel.fei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quamerel.fei.R;

public final class FragmentNoAssetViewerBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private FragmentNoAssetViewerBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNoAssetViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNoAssetViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. When attachToParent is true, the view is added by
    // hand and parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_no_asset_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNoAssetViewerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root must be a TextView, or this cast throws ClassCastException. There are no children
    // to look up.
    return new FragmentNoAssetViewerBinding((TextView) rootView);
  }
}
