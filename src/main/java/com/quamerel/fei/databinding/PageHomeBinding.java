/*
 * Gives typed access to the home page layout: a ViewPager for tabs and a WebView under a
 * ConstraintLayout root. inflate builds page_home and delegates to bind, which requires both
 * children. If either is missing, bind throws with that view's resource name rather than returning
 * a partly filled binding.
 */
package com.quamerel.fei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.quamerel.fei.R;

public final class PageHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ViewPager tabsViewer;

  @NonNull
  public final WebView webView;

  private PageHomeBinding(@NonNull ConstraintLayout rootView, @NonNull ViewPager tabsViewer,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.tabsViewer = tabsViewer;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload inflates without a parent and without attaching, so the caller is responsible
    // for placing getRoot into a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create fitting layout params. The manual
    // addView below does the attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.page_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageHomeBinding bind(@NonNull View rootView) {
    int id;
    // tabs_viewer is checked before web_view. id is updated ahead of each lookup, so the message
    // after the block names whichever came back null first.
    missingId: {
      id = R.id.tabs_viewer;
      ViewPager tabsViewer = ViewBindings.findChildViewById(rootView, R.id.tabs_viewer);
      if (tabsViewer == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, R.id.web_view);
      if (webView == null) {
        break missingId;
      }

      // The unchecked cast requires the root element of page_home to be a ConstraintLayout.
      return new PageHomeBinding((ConstraintLayout) rootView, tabsViewer, webView);
    }
    // This is reached only when a lookup returned null inside the labelled block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
