/*
 * Binds the fragment_gif_viewer layout: a ConstraintLayout root with a GifImageView and an
 * included progress layout. bind finds the gif view, then finds the include and wraps it with
 * FragmentMediaProgressBarBinding.bind, and returns both together with the root.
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

import pl.droidsonroids.gif.GifImageView;

public final class FragmentGifViewerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final GifImageView gifView;

  /**
   * A nested binding, not a view: it is built from the include found under the progress id, which
   * the image viewer layout also uses.
   */
  @NonNull
  public final FragmentMediaProgressBarBinding progress;

  private FragmentGifViewerBinding(@NonNull ConstraintLayout rootView,
      @NonNull GifImageView gifView, @NonNull FragmentMediaProgressBarBinding progress) {
    this.rootView = rootView;
    this.gifView = gifView;
    this.progress = progress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGifViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGifViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only provides layout params; addView attaches the root
    // when requested, and a null parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_gif_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGifViewerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.gif_view;
      GifImageView gifView = ViewBindings.findChildViewById(rootView, id);
      if (gifView == null) {
        break missingId;
      }

      id = R.id.progress;
      // The include is fetched as a plain View because its own binding class, not this one, knows
      // its type.
      View progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }
      // A view missing inside the include throws from that nested bind with its own id, not from
      // this method's throw.
      FragmentMediaProgressBarBinding binding_progress = FragmentMediaProgressBarBinding.bind(progress);

      // The root cast comes last; a root of another type throws ClassCastException only after both
      // lookups pass.
      return new FragmentGifViewerBinding((ConstraintLayout) rootView, gifView,
          binding_progress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
