/*
 * Wraps a layout made of a single ProgressBar. inflate builds the view and passes it to bind. bind
 * casts that one view and stores it twice, as the root and as mediaProgressBar, because the layout
 * has no children to look up.
 */
package com.quamerel.fei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quamerel.fei.R;

public final class FragmentMediaProgressBarBinding implements ViewBinding {
  @NonNull
  private final ProgressBar rootView;

  @NonNull
  public final ProgressBar mediaProgressBar;

  private FragmentMediaProgressBarBinding(@NonNull ProgressBar rootView,
      @NonNull ProgressBar mediaProgressBar) {
    this.rootView = rootView;
    this.mediaProgressBar = mediaProgressBar;
  }

  @Override
  @NonNull
  public ProgressBar getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMediaProgressBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMediaProgressBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. The view is added to it by hand when
    // attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_media_progress_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMediaProgressBarBinding bind(@NonNull View rootView) {
    // The NonNull annotation is not enforced at run time, so a null root is caught explicitly and
    // reported by parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a ProgressBar fails here with ClassCastException.
    ProgressBar mediaProgressBar = (ProgressBar) rootView;

    return new FragmentMediaProgressBarBinding((ProgressBar) rootView, mediaProgressBar);
  }
}
