/*
 * Gives typed access to the popular-threads page, including an included card-feed section. inflate
 * builds page_popular_threads and passes the root to bind. bind looks up six children in order.
 * For the page_card_collection view it does not keep the raw view; it delegates to
 * PageCardFeedBinding.bind, so that section's own five children and its SwipeRefreshLayout root
 * are checked as part of this bind. Failures are reported with the resource name of the missing
 * ID.
 */
package com.quamerel.fei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamerel.fei.R;
import com.google.android.material.divider.MaterialDivider;

public final class PagePopularThreadsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final MaterialDivider divider;

  @NonNull
  public final ConstraintLayout holder;

  @NonNull
  public final TextView message;

  /**
   * This holds a whole nested binding rather than a single view. Its getRoot is the
   * page_card_collection view found in this layout.
   */
  @NonNull
  public final PageCardFeedBinding pageCardCollection;

  @NonNull
  public final WebView webView;

  private PagePopularThreadsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView descriptionText, @NonNull MaterialDivider divider,
      @NonNull ConstraintLayout holder, @NonNull TextView message,
      @NonNull PageCardFeedBinding pageCardCollection, @NonNull WebView webView) {
    this.rootView = rootView;
    this.descriptionText = descriptionText;
    this.divider = divider;
    this.holder = holder;
    this.message = message;
    this.pageCardCollection = pageCardCollection;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PagePopularThreadsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PagePopularThreadsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can produce suitable layout params. Attaching is
    // done by addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.page_popular_threads, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagePopularThreadsBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so the exception after the block names the first top-level
    // view that was null.
    missingId: {
      id = R.id.description_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, R.id.description_text);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.divider;
      MaterialDivider divider = ViewBindings.findChildViewById(rootView, R.id.divider);
      if (divider == null) {
        break missingId;
      }

      id = R.id.holder;
      ConstraintLayout holder = ViewBindings.findChildViewById(rootView, R.id.holder);
      if (holder == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, R.id.message);
      if (message == null) {
        break missingId;
      }

      id = R.id.page_card_collection;
      // This is fetched as a plain View because its type is checked by the nested bind below,
      // which casts it to SwipeRefreshLayout.
      View pageCardCollection = ViewBindings.findChildViewById(rootView, R.id.page_card_collection);
      if (pageCardCollection == null) {
        break missingId;
      }
      // The nested bind runs before web_view is looked up. If a child inside the card feed is
      // missing, that bind throws its own exception naming the inner ID, and the web_view check is
      // never reached.
      PageCardFeedBinding binding_pageCardCollection = PageCardFeedBinding.bind(pageCardCollection);

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, R.id.web_view);
      if (webView == null) {
        break missingId;
      }

      // The root is cast unchecked, so page_popular_threads must have a ConstraintLayout at its
      // top.
      return new PagePopularThreadsBinding((ConstraintLayout) rootView, descriptionText, divider,
          holder, message, binding_pageCardCollection, webView);
    }
    // This names only missing top-level views. Missing views inside page_card_collection are
    // reported by PageCardFeedBinding.bind instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
