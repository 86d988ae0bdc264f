/*
 * Binds an archive list row: a ConstraintLayout root holding an ImageView, an inner
 * ConstraintLayout named content and three TextViews. inflate builds the row and passes it to
 * bind. bind looks up all five children by id in field order. It throws NullPointerException with
 * the first missing id's name, or returns the binding with every field set.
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

public final class ListItemArchiveBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView albumButton;

  /**
   * A separate ConstraintLayout found by id below the root, not the root itself.
   */
  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView highlightBoarder;

  @NonNull
  public final TextView kicker;

  private ListItemArchiveBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView albumButton, @NonNull ConstraintLayout content,
      @NonNull TextView description, @NonNull TextView highlightBoarder, @NonNull TextView kicker) {
    this.rootView = rootView;
    this.albumButton = albumButton;
    this.content = content;
    this.description = description;
    this.highlightBoarder = highlightBoarder;
    this.kicker = kicker;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemArchiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemArchiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params. The row is attached by hand only on request, with a
    // non-null parent.
    View root = inflater.inflate(R.layout.list_item_archive, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemArchiveBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which names it in the exception.
    int id;
    // Each null lookup breaks out with id left on it. For example, if album_button is found but
    // content is not, the remaining three lookups are skipped and the error names content.
    missingId: {
      id = R.id.album_button;
      ImageView albumButton = ViewBindings.findChildViewById(rootView, id);
      if (albumButton == null) {
        break missingId;
      }

      // The lookup starts under rootView, so this finds the inner layout rather than matching the
      // root.
      id = R.id.content;
      ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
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

      // Reached only when all five lookups succeeded. The root must be a ConstraintLayout.
      return new ListItemArchiveBinding((ConstraintLayout) rootView, albumButton, content,
          description, highlightBoarder, kicker);
    }
    // Only reachable via a break, so id names the view that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
