/*
 * Binds the list_item_card_enlarged layout, whose root is a LinearLayout holding the same
 * headline, comment, border, metadata and toolbar views as the catalog card plus image and media
 * holders and two media image views. inflate builds the tree from the layout and calls bind. bind
 * finds all sixteen children by id in declaration order and builds the object only if none is
 * missing. Otherwise it throws a NullPointerException naming the first missing resource, so a
 * returned binding has every field set. Fields are final and assigned once, so a binding keeps
 * pointing at the same views.
 */
package com.quamerel.fei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamerel.fei.R;
import com.quamerel.fei.common.widgets.DataTextView;
import com.quamerel.fei.common.widgets.EnNoScrollTextView;

public final class ListItemCardEnlargedBinding implements ViewBinding {
  /**
   * Private root exposed through getRoot as a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout body;

  /**
   * Typed as EnNoScrollTextView, so the comment id must sit on a view of that class for bind to
   * complete.
   */
  @NonNull
  public final EnNoScrollTextView comment;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final TextView headline;

  @NonNull
  public final TextView headlineBottomClickArea;

  @NonNull
  public final TextView headlineTopClickArea;

  @NonNull
  public final TextView highlightBoarder;

  /**
   * imageHolder and mediaImageHolder are separate ids, and each must be present for bind to
   * succeed.
   */
  @NonNull
  public final ConstraintLayout imageHolder;

  @NonNull
  public final TextView kicker;

  @NonNull
  public final ConstraintLayout mediaImageHolder;

  @NonNull
  public final ImageView mediaImageView;

  /**
   * Looked up by its own id like every other field; bind fails if the layout lacks it.
   */
  @NonNull
  public final ImageView mediaVideoViewOverlay;

  @NonNull
  public final DataTextView metadataText;

  @NonNull
  public final TextView sideBoarder;

  @NonNull
  public final ImageView thumbnailImageSaveIndicator;

  @NonNull
  public final ImageView toolbar;

  /**
   * Private, so objects are created only by bind, after all sixteen lookups have returned non-null
   * views.
   */
  private ListItemCardEnlargedBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout body, @NonNull EnNoScrollTextView comment,
      @NonNull ConstraintLayout content, @NonNull TextView headline,
      @NonNull TextView headlineBottomClickArea, @NonNull TextView headlineTopClickArea,
      @NonNull TextView highlightBoarder, @NonNull ConstraintLayout imageHolder,
      @NonNull TextView kicker, @NonNull ConstraintLayout mediaImageHolder,
      @NonNull ImageView mediaImageView, @NonNull ImageView mediaVideoViewOverlay,
      @NonNull DataTextView metadataText, @NonNull TextView sideBoarder,
      @NonNull ImageView thumbnailImageSaveIndicator, @NonNull ImageView toolbar) {
    this.rootView = rootView;
    this.body = body;
    this.comment = comment;
    this.content = content;
    this.headline = headline;
    this.headlineBottomClickArea = headlineBottomClickArea;
    this.headlineTopClickArea = headlineTopClickArea;
    this.highlightBoarder = highlightBoarder;
    this.imageHolder = imageHolder;
    this.kicker = kicker;
    this.mediaImageHolder = mediaImageHolder;
    this.mediaImageView = mediaImageView;
    this.mediaVideoViewOverlay = mediaVideoViewOverlay;
    this.metadataText = metadataText;
    this.sideBoarder = sideBoarder;
    this.thumbnailImageSaveIndicator = thumbnailImageSaveIndicator;
    this.toolbar = toolbar;
  }

  /**
   * Narrows the return type from View to LinearLayout for callers.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent, so the root receives no container layout parameters until it is added
   * somewhere.
   */
  @NonNull
  public static ListItemCardEnlargedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater always gets false and attaching is done by addView afterwards; attachToParent
   * true needs a non-null parent.
   */
  @NonNull
  public static ListItemCardEnlargedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_card_enlarged, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemCardEnlargedBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Lookups follow field order, so if image_holder and toolbar are both missing, the exception
    // names image_holder.
    missingId: {
      id = R.id.body;
      ConstraintLayout body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.comment;
      // The generic lookup casts on assignment; a view of the wrong class under this id throws
      // ClassCastException instead of being reported as missing.
      EnNoScrollTextView comment = ViewBindings.findChildViewById(rootView, id);
      if (comment == null) {
        break missingId;
      }

      id = R.id.content;
      ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.headline;
      TextView headline = ViewBindings.findChildViewById(rootView, id);
      if (headline == null) {
        break missingId;
      }

      id = R.id.headline_bottom_click_area;
      TextView headlineBottomClickArea = ViewBindings.findChildViewById(rootView, id);
      if (headlineBottomClickArea == null) {
        break missingId;
      }

      id = R.id.headline_top_click_area;
      TextView headlineTopClickArea = ViewBindings.findChildViewById(rootView, id);
      if (headlineTopClickArea == null) {
        break missingId;
      }

      id = R.id.highlight_boarder;
      TextView highlightBoarder = ViewBindings.findChildViewById(rootView, id);
      if (highlightBoarder == null) {
        break missingId;
      }

      id = R.id.image_holder;
      ConstraintLayout imageHolder = ViewBindings.findChildViewById(rootView, id);
      if (imageHolder == null) {
        break missingId;
      }

      id = R.id.kicker;
      TextView kicker = ViewBindings.findChildViewById(rootView, id);
      if (kicker == null) {
        break missingId;
      }

      id = R.id.media_image_holder;
      ConstraintLayout mediaImageHolder = ViewBindings.findChildViewById(rootView, id);
      if (mediaImageHolder == null) {
        break missingId;
      }

      // The media views are looked up as plain ImageViews, so any ImageView subclass under these
      // ids is accepted.
      id = R.id.media_image_view;
      ImageView mediaImageView = ViewBindings.findChildViewById(rootView, id);
      if (mediaImageView == null) {
        break missingId;
      }

      id = R.id.media_video_view_overlay;
      ImageView mediaVideoViewOverlay = ViewBindings.findChildViewById(rootView, id);
      if (mediaVideoViewOverlay == null) {
        break missingId;
      }

      id = R.id.metadata_text;
      DataTextView metadataText = ViewBindings.findChildViewById(rootView, id);
      if (metadataText == null) {
        break missingId;
      }

      id = R.id.side_boarder;
      TextView sideBoarder = ViewBindings.findChildViewById(rootView, id);
      if (sideBoarder == null) {
        break missingId;
      }

      id = R.id.thumbnail_image_save_indicator;
      ImageView thumbnailImageSaveIndicator = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImageSaveIndicator == null) {
        break missingId;
      }

      id = R.id.toolbar;
      ImageView toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new ListItemCardEnlargedBinding((LinearLayout) rootView, body, comment, content,
          headline, headlineBottomClickArea, headlineTopClickArea, highlightBoarder, imageHolder,
          kicker, mediaImageHolder, mediaImageView, mediaVideoViewOverlay, metadataText,
          sideBoarder, thumbnailImageSaveIndicator, toolbar);
    }
    // id holds the id of the first lookup that returned null, because each break happens right
    // after its assignment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
