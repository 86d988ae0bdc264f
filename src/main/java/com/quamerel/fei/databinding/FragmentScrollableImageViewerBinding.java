/*
 * Binds a viewer screen: a ConstraintLayout root with a RecyclerView carousel inside a
 * LinearLayout holder, an EnVerticalViewPager, and a media3 PlayerView with a separate
 * PlayerControlView. inflate builds the tree and passes it to bind. bind finds the five children
 * by id in field order and either returns a binding holding all of them or throws naming the first
 * id it could not find.
 */
package com.quamerel.fei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerControlView;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamerel.fei.R;
import com.quamerel.fei.common.widgets.EnVerticalViewPager;

public final class FragmentScrollableImageViewerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView carousel;

  @NonNull
  public final LinearLayout carouselHolder;

  @NonNull
  public final EnVerticalViewPager mediaViewPager;

  @NonNull
  public final PlayerView videoPlayer;

  @NonNull
  public final PlayerControlView videoPlayerController;

  private FragmentScrollableImageViewerBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView carousel, @NonNull LinearLayout carouselHolder,
      @NonNull EnVerticalViewPager mediaViewPager, @NonNull PlayerView videoPlayer,
      @NonNull PlayerControlView videoPlayerController) {
    this.rootView = rootView;
    this.carousel = carousel;
    this.carouselHolder = carouselHolder;
    this.mediaViewPager = mediaViewPager;
    this.videoPlayer = videoPlayer;
    this.videoPlayerController = videoPlayerController;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScrollableImageViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScrollableImageViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching gives the root its layout params. The
    // addView below attaches it only on request, with a non-null parent.
    View root = inflater.inflate(R.layout.fragment_scrollable_image_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScrollableImageViewerBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which names it in the exception.
    int id;
    // A null from any lookup breaks out with id set to that lookup's id. For example, if carousel
    // and carouselHolder resolve but media_view_pager does not, the error names media_view_pager
    // and the player views are never searched.
    missingId: {
      id = R.id.carousel;
      RecyclerView carousel = ViewBindings.findChildViewById(rootView, id);
      if (carousel == null) {
        break missingId;
      }

      id = R.id.carousel_holder;
      LinearLayout carouselHolder = ViewBindings.findChildViewById(rootView, id);
      if (carouselHolder == null) {
        break missingId;
      }

      id = R.id.media_view_pager;
      // The lookup's result type comes from the assignment target. A view of a different class
      // under this id would throw ClassCastException rather than return null.
      EnVerticalViewPager mediaViewPager = ViewBindings.findChildViewById(rootView, id);
      if (mediaViewPager == null) {
        break missingId;
      }

      id = R.id.video_player;
      PlayerView videoPlayer = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayer == null) {
        break missingId;
      }

      id = R.id.video_player_controller;
      PlayerControlView videoPlayerController = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayerController == null) {
        break missingId;
      }

      // Reached only when all five views were found. The root must be a ConstraintLayout for this
      // cast to succeed.
      return new FragmentScrollableImageViewerBinding((ConstraintLayout) rootView, carousel,
          carouselHolder, mediaViewPager, videoPlayer, videoPlayerController);
    }
    // Converts the failing int id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
