/*
 * Binds the list_item_card_album layout, a ConstraintLayout root with file-type, kicker and border
 * text views, a DataTextView for metadata and two image views. inflate builds the tree from the
 * layout and calls bind. bind finds the six children by id in a fixed order and throws a
 * NullPointerException naming the first one that is absent. thumbnailHolder is not a separate
 * child but the root, so it and getRoot return the same view.
 */
package com.quamerel.fei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamerel.fei.R;
import com.quamerel.fei.common.widgets.DataTextView;

public final class ListItemCardAlbumBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView fileType;

  @NonNull
  public final TextView highlightBoarder;

  @NonNull
  public final TextView kicker;

  @NonNull
  public final DataTextView metadataText;

  @NonNull
  public final ImageView saveIndicator;

  @NonNull
  public final ImageView thumbnail;

  /**
   * Same object as the root view, so resizing or hiding it acts on the whole item.
   */
  @NonNull
  public final ConstraintLayout thumbnailHolder;

  private ListItemCardAlbumBinding(@NonNull ConstraintLayout rootView, @NonNull TextView fileType,
      @NonNull TextView highlightBoarder, @NonNull TextView kicker,
      @NonNull DataTextView metadataText, @NonNull ImageView saveIndicator,
      @NonNull ImageView thumbnail, @NonNull ConstraintLayout thumbnailHolder) {
    this.rootView = rootView;
    this.fileType = fileType;
    this.highlightBoarder = highlightBoarder;
    this.kicker = kicker;
    this.metadataText = metadataText;
    this.saveIndicator = saveIndicator;
    this.thumbnail = thumbnail;
    this.thumbnailHolder = thumbnailHolder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemCardAlbumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches, so parent only supplies layout parameters; when attachToParent is
   * true the view is added by hand, which needs a non-null parent.
   */
  @NonNull
  public static ListItemCardAlbumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_card_album, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemCardAlbumBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The order file_type, highlight_boarder, kicker, metadata_text, save_indicator, thumbnail
    // decides which id the error names when more than one is absent.
    missingId: {
      id = R.id.file_type;
      TextView fileType = ViewBindings.findChildViewById(rootView, id);
      if (fileType == null) {
        break missingId;
      }

      id = R.id.highlight_boarder;
      TextView highlightBoarder = ViewBindings.findChildViewById(rootView, id);
      if (highlightBoarder == null) {
        break missingId;
      }

      id = R.id.kicker;
      TextView kicker = ViewBindings.findChildViewById(rootView, id);
      if (kicker == null) {
        break missingId;
      }

      id = R.id.metadata_text;
      // The lookup is generic, so a view under metadata_text that is not a DataTextView fails here
      // with a ClassCastException rather than being reported as missing.
      DataTextView metadataText = ViewBindings.findChildViewById(rootView, id);
      if (metadataText == null) {
        break missingId;
      }

      id = R.id.save_indicator;
      ImageView saveIndicator = ViewBindings.findChildViewById(rootView, id);
      if (saveIndicator == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      // Taken by casting the root once all lookups have succeeded; a root of another class throws
      // ClassCastException here, before the constructor runs.
      ConstraintLayout thumbnailHolder = (ConstraintLayout) rootView;

      return new ListItemCardAlbumBinding((ConstraintLayout) rootView, fileType, highlightBoarder,
          kicker, metadataText, saveIndicator, thumbnail, thumbnailHolder);
    }
    // Reached only by a break, with id still holding the id of the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
