/*
 * Binds a video viewer layout: a ConstraintLayout root with a ProgressBar spinner and an
 * ImageView. inflate builds the tree and passes it to bind. bind finds the two children by id and
 * uses the root itself for videoView. It returns the filled binding, or throws
 * NullPointerException naming the first id that is missing.
 */
package com.quamerel.fei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamerel.fei.R;

public final class FragmentVideoViewerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar videoProgressSpinner;

  /**
   * Holds the root view, cast in bind, so it is the same object getRoot() returns.
   */
  @NonNull
  public final ConstraintLayout videoView;

  @NonNull
  public final ImageView videoViewImage;

  private FragmentVideoViewerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar videoProgressSpinner, @NonNull ConstraintLayout videoView,
      @NonNull ImageView videoViewImage) {
    this.rootView = rootView;
    this.videoProgressSpinner = videoProgressSpinner;
    this.videoView = videoView;
    this.videoViewImage = videoViewImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params. The view is attached by hand when asked, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_video_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoViewerBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which names it in the exception.
    int id;
    // The first null lookup leaves the block with id set to it. If the spinner is found but
    // video_view_image is not, the message names video_view_image.
    missingId: {
      id = R.id.video_progress_spinner;
      ProgressBar videoProgressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (videoProgressSpinner == null) {
        break missingId;
      }

      // Cast from the root between the two lookups. It never breaks the block, but a root of
      // another class throws ClassCastException here.
      ConstraintLayout videoView = (ConstraintLayout) rootView;

      id = R.id.video_view_image;
      ImageView videoViewImage = ViewBindings.findChildViewById(rootView, id);
      if (videoViewImage == null) {
        break missingId;
      }

      // Both children were found; the root fills both the root slot and videoView.
      return new FragmentVideoViewerBinding((ConstraintLayout) rootView, videoProgressSpinner,
          videoView, videoViewImage);
    }
    // Only reached by a break; id is the missing view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
