/*
 * Binds the list_item_card_catalog layout, whose root is a LinearLayout holding constraint-layout
 * sections, several text views including the app's EnNoScrollTextView and DataTextView, and three
 * image views. inflate creates the tree and hands it to bind. bind looks up all fourteen children
 * by id in declaration order and builds the object only when every one is found. If any lookup
 * fails, no object is built and a NullPointerException names the missing resource. The private
 * constructor and final fields mean a binding never changes which views it points to after
 * construction.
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

public final class ListItemCardCatalogBinding implements ViewBinding {
  /**
   * Private root whose concrete LinearLayout type is exposed by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout body;

  /**
   * Declared with the app's own EnNoScrollTextView class, so the comment id must be on a view of
   * that class or bind fails on the assignment.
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

  @NonNull
  public final TextView kicker;

  @NonNull
  public final DataTextView metadataText;

  @NonNull
  public final TextView sideBoarder;

  /**
   * The image inside thumbnail_holder in the layout is reached through this field; both are looked
   * up separately.
   */
  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final ConstraintLayout thumbnailHolder;

  @NonNull
  public final ImageView thumbnailImageSaveIndicator;

  @NonNull
  public final ImageView toolbar;

  /**
   * Private, so callers get instances only from bind after all fourteen lookups succeed.
   */
  private ListItemCardCatalogBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout body, @NonNull EnNoScrollTextView comment,
      @NonNull ConstraintLayout content, @NonNull TextView headline,
      @NonNull TextView headlineBottomClickArea, @NonNull TextView headlineTopClickArea,
      @NonNull TextView highlightBoarder, @NonNull TextView kicker,
      @NonNull DataTextView metadataText, @NonNull TextView sideBoarder,
      @NonNull ImageView thumbnail, @NonNull ConstraintLayout thumbnailHolder,
      @NonNull ImageView thumbnailImageSaveIndicator, @NonNull ImageView toolbar) {
    this.rootView = rootView;
    this.body = body;
    this.comment = comment;
    this.content = content;
    this.headline = headline;
    this.headlineBottomClickArea = headlineBottomClickArea;
    this.headlineTopClickArea = headlineTopClickArea;
    this.highlightBoarder = highlightBoarder;
    this.kicker = kicker;
    this.metadataText = metadataText;
    this.sideBoarder = sideBoarder;
    this.thumbnail = thumbnail;
    this.thumbnailHolder = thumbnailHolder;
    this.thumbnailImageSaveIndicator = thumbnailImageSaveIndicator;
    this.toolbar = toolbar;
  }

  /**
   * Narrows the ViewBinding return type to LinearLayout so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the item is inflated without layout parameters from a container until
   * someone adds it.
   */
  @NonNull
  public static ListItemCardCatalogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always told not to attach, and the view is added afterwards only when asked;
   * attachToParent true therefore needs a non-null parent.
   */
  @NonNull
  public static ListItemCardCatalogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_card_catalog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemCardCatalogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // When body and toolbar are both absent, the error names body, because lookups stop at the
    // first failure in this order.
    missingId: {
      id = R.id.body;
      ConstraintLayout body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.comment;
      // The generic lookup returns whatever view has the id; one of another class fails with
      // ClassCastException at this assignment rather than being reported as missing.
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

      id = R.id.kicker;
      TextView kicker = ViewBindings.findChildViewById(rootView, id);
      if (kicker == null) {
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

      id = R.id.thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      // Here thumbnail_holder is a real child found by id, unlike the album card where the holder
      // is the root.
      id = R.id.thumbnail_holder;
      ConstraintLayout thumbnailHolder = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailHolder == null) {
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

      // Reached only when every lookup succeeded; the root must be a LinearLayout or this cast
      // throws.
      return new ListItemCardCatalogBinding((LinearLayout) rootView, body, comment, content,
          headline, headlineBottomClickArea, headlineTopClickArea, highlightBoarder, kicker,
          metadataText, sideBoarder, thumbnail, thumbnailHolder, thumbnailImageSaveIndicator,
          toolbar);
    }
    // id still holds the id of the lookup that returned null, and its resource name is put into
    // the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
