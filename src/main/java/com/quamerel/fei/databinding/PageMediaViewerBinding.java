/*
 * Gives typed access to the media viewer page: a message TextView, a progress-spinner TextView and
 * an EnViewPager under a ConstraintLayout root. Either inflate overload builds page_media_viewer
 * and hands it to bind. bind finds the three children in a fixed order and returns a binding only
 * if all are present. Otherwise it throws, naming the first missing ID.
 */
package com.quamerel.fei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamerel.fei.R;
import com.quamerel.fei.common.widgets.EnViewPager;

public final class PageMediaViewerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView progressSpinner;

  /**
   * This is typed as EnViewPager, so the view with ID view_pager in the layout must be an instance
   * of that class, or the cast inserted by the generic lookup throws.
   */
  @NonNull
  public final EnViewPager viewPager;

  private PageMediaViewerBinding(@NonNull ConstraintLayout rootView, @NonNull TextView message,
      @NonNull TextView progressSpinner, @NonNull EnViewPager viewPager) {
    this.rootView = rootView;
    this.message = message;
    this.progressSpinner = progressSpinner;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageMediaViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageMediaViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used here only for layout params, with attachment deferred to the addView
    // below, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.page_media_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageMediaViewerBinding bind(@NonNull View rootView) {
    int id;
    // The order is message, progress_spinner, view_pager. For example, with progress_spinner
    // absent, message passes, id becomes R.id.progress_spinner, and the break skips the view_pager
    // lookup entirely.
    missingId: {
      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, R.id.message);
      if (message == null) {
        break missingId;
      }

      id = R.id.progress_spinner;
      TextView progressSpinner = ViewBindings.findChildViewById(rootView, R.id.progress_spinner);
      if (progressSpinner == null) {
        break missingId;
      }

      id = R.id.view_pager;
      EnViewPager viewPager = ViewBindings.findChildViewById(rootView, R.id.view_pager);
      if (viewPager == null) {
        break missingId;
      }

      // The root is cast unchecked to ConstraintLayout, the type getRoot promises.
      return new PageMediaViewerBinding((ConstraintLayout) rootView, message, progressSpinner,
          viewPager);
    }
    // getResourceName resolves the saved ID, so the exception text carries a readable resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
