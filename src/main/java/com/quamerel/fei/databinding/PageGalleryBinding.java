/*
 * Gives typed access to the gallery page: a RecyclerView and a kicker TextView under a
 * ConstraintLayout root. The inflate overloads create the tree from page_gallery and pass it to
 * bind. bind resolves both children, failing on the first one missing, and wraps them with the
 * root.
 */
package com.quamerel.fei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamerel.fei.R;

public final class PageGalleryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView gallery;

  @NonNull
  public final TextView galleryKicker;

  private PageGalleryBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView gallery,
      @NonNull TextView galleryKicker) {
    this.rootView = rootView;
    this.gallery = gallery;
    this.galleryKicker = galleryKicker;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflate is not attached here so the parent only shapes the layout params. Attaching
    // happens through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.page_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageGalleryBinding bind(@NonNull View rootView) {
    int id;
    // gallery is looked up before gallery_kicker. When both are absent, the exception names
    // gallery, since id is assigned just before each search.
    missingId: {
      id = R.id.gallery;
      RecyclerView gallery = ViewBindings.findChildViewById(rootView, R.id.gallery);
      if (gallery == null) {
        break missingId;
      }

      id = R.id.gallery_kicker;
      // The lookup also casts the found view to TextView. A view with this ID of another type
      // throws a ClassCastException instead of breaking out.
      TextView galleryKicker = ViewBindings.findChildViewById(rootView, R.id.gallery_kicker);
      if (galleryKicker == null) {
        break missingId;
      }

      // The root is cast unchecked, so page_gallery must have a ConstraintLayout at its top.
      return new PageGalleryBinding((ConstraintLayout) rootView, gallery, galleryKicker);
    }
    // getResourceName converts the saved integer ID into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
