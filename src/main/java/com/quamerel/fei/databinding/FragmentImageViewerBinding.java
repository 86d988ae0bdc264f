/*
 * Binds the fragment_image_viewer layout: a ConstraintLayout root with a LargeDraweeView and an
 * included progress layout. bind looks up the image view and then the include, wraps the include
 * with FragmentMediaProgressBarBinding.bind, and builds the binding from the root and both
 * results.
 */
package com.quamerel.fei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamerel.fei.R;

import me.relex.largeimage.LargeDraweeView;

public final class FragmentImageViewerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as LargeDraweeView, so a view under image_view of another class makes bind throw
   * ClassCastException instead of returning.
   */
  @NonNull
  public final LargeDraweeView imageView;

  @NonNull
  public final FragmentMediaProgressBarBinding progress;

  private FragmentImageViewerBinding(@NonNull ConstraintLayout rootView,
      @NonNull LargeDraweeView imageView, @NonNull FragmentMediaProgressBarBinding progress) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.progress = progress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentImageViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentImageViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the root joins it through addView, and only
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_image_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentImageViewerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.image_view;
      LargeDraweeView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.progress;
      View progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }
      // Failures inside the progress include are thrown by this nested bind call and carry the
      // inner view's id.
      FragmentMediaProgressBarBinding binding_progress = FragmentMediaProgressBarBinding.bind(progress);

      // The root is cast after both lookups; a root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new FragmentImageViewerBinding((ConstraintLayout) rootView, imageView,
          binding_progress);
    }
    // Reached only when image_view or the progress include is absent; the id set just before the
    // failed lookup names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
