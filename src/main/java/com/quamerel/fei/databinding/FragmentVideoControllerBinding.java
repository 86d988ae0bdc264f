/*
 * Binds a video controller layout: a ConstraintLayout root holding ImageButtons, two TextViews, a
 * media3 DefaultTimeBar and a LinearLayout. inflate builds the tree and passes it to bind. bind
 * looks up nine children by id, in the order the fields are declared, then reuses the root as
 * videoControllerView. Any missing id aborts with a NullPointerException that carries its resource
 * name, so callers never see a binding with null fields.
 */
package com.quamerel.fei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.DefaultTimeBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamerel.fei.R;

public final class FragmentVideoControllerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton disableAudio;

  @NonNull
  public final ImageButton enableAudio;

  @NonNull
  public final TextView exoDuration;

  @NonNull
  public final TextView exoPosition;

  /**
   * A media3 DefaultTimeBar, found by id like the other children.
   */
  @NonNull
  public final DefaultTimeBar exoProgress;

  @NonNull
  public final ImageButton noAudio;

  @NonNull
  public final ImageButton pause;

  @NonNull
  public final ImageButton play;

  @NonNull
  public final LinearLayout videoControllerOptions;

  /**
   * Not a child: bind assigns the root view itself here, so this equals getRoot().
   */
  @NonNull
  public final ConstraintLayout videoControllerView;

  private FragmentVideoControllerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton disableAudio, @NonNull ImageButton enableAudio,
      @NonNull TextView exoDuration, @NonNull TextView exoPosition,
      @NonNull DefaultTimeBar exoProgress, @NonNull ImageButton noAudio, @NonNull ImageButton pause,
      @NonNull ImageButton play, @NonNull LinearLayout videoControllerOptions,
      @NonNull ConstraintLayout videoControllerView) {
    this.rootView = rootView;
    this.disableAudio = disableAudio;
    this.enableAudio = enableAudio;
    this.exoDuration = exoDuration;
    this.exoPosition = exoPosition;
    this.exoProgress = exoProgress;
    this.noAudio = noAudio;
    this.pause = pause;
    this.play = play;
    this.videoControllerOptions = videoControllerOptions;
    this.videoControllerView = videoControllerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoControllerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params only. Attaching happens below when attachToParent is true,
    // and parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_video_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoControllerBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which names it in the exception.
    int id;
    // Each failed lookup breaks here with id left on that view. Lookups run from disable_audio
    // through video_controller_options. For example, if every view up to play exists but
    // video_controller_options does not, id is R.id.video_controller_options when the block exits.
    missingId: {
      id = R.id.disable_audio;
      ImageButton disableAudio = ViewBindings.findChildViewById(rootView, id);
      if (disableAudio == null) {
        break missingId;
      }

      id = R.id.enable_audio;
      ImageButton enableAudio = ViewBindings.findChildViewById(rootView, id);
      if (enableAudio == null) {
        break missingId;
      }

      id = R.id.exo_duration;
      TextView exoDuration = ViewBindings.findChildViewById(rootView, id);
      if (exoDuration == null) {
        break missingId;
      }

      id = R.id.exo_position;
      TextView exoPosition = ViewBindings.findChildViewById(rootView, id);
      if (exoPosition == null) {
        break missingId;
      }

      // A view under this id that is not a DefaultTimeBar throws ClassCastException on assignment
      // instead of breaking out.
      id = R.id.exo_progress;
      DefaultTimeBar exoProgress = ViewBindings.findChildViewById(rootView, id);
      if (exoProgress == null) {
        break missingId;
      }

      id = R.id.no_audio;
      ImageButton noAudio = ViewBindings.findChildViewById(rootView, id);
      if (noAudio == null) {
        break missingId;
      }

      id = R.id.pause;
      ImageButton pause = ViewBindings.findChildViewById(rootView, id);
      if (pause == null) {
        break missingId;
      }

      id = R.id.play;
      ImageButton play = ViewBindings.findChildViewById(rootView, id);
      if (play == null) {
        break missingId;
      }

      id = R.id.video_controller_options;
      LinearLayout videoControllerOptions = ViewBindings.findChildViewById(rootView, id);
      if (videoControllerOptions == null) {
        break missingId;
      }

      // Taken from the root rather than looked up, after all nine lookups have passed. A root that
      // is not a ConstraintLayout fails this cast.
      ConstraintLayout videoControllerView = (ConstraintLayout) rootView;

      // The arguments follow the constructor's parameter order. rootView is passed both as the
      // root and, through videoControllerView, as the last field.
      return new FragmentVideoControllerBinding((ConstraintLayout) rootView, disableAudio,
          enableAudio, exoDuration, exoPosition, exoProgress, noAudio, pause, play,
          videoControllerOptions, videoControllerView);
    }
    // Runs only after a break, so id is the failed lookup's id, shown by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
