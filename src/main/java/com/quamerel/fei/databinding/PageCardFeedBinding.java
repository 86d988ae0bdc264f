/*
 * Gives typed access to the card-feed page: a RecyclerView feed, message, metadata and spinner
 * TextViews, and a metadata holder, all under a SwipeRefreshLayout root. inflate produces the tree
 * and calls bind. bind finds the five children in order and then reuses the root as
 * feedSwipeRefresh. The same bind is also called on an included subtree by another binding, so it
 * must work on any view whose type and children match this layout.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamerel.fei.R;

public final class PageCardFeedBinding implements ViewBinding {
  /**
   * This holds the same object as feedSwipeRefresh. Both are the root cast to SwipeRefreshLayout.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final RecyclerView feed;

  @NonNull
  public final TextView feedMessage;

  @NonNull
  public final TextView feedMetadata;

  /**
   * This is a ConstraintLayout child. The feedMetadata text may sit inside it, since
   * findChildViewById searches whole subtrees below the root.
   */
  @NonNull
  public final ConstraintLayout feedMetadataHolder;

  @NonNull
  public final TextView feedProgressSpinner;

  /**
   * The root view itself carries this ID, so it is filled by casting the root rather than by a
   * lookup.
   */
  @NonNull
  public final SwipeRefreshLayout feedSwipeRefresh;

  private PageCardFeedBinding(@NonNull SwipeRefreshLayout rootView, @NonNull RecyclerView feed,
      @NonNull TextView feedMessage, @NonNull TextView feedMetadata,
      @NonNull ConstraintLayout feedMetadataHolder, @NonNull TextView feedProgressSpinner,
      @NonNull SwipeRefreshLayout feedSwipeRefresh) {
    this.rootView = rootView;
    this.feed = feed;
    this.feedMessage = feedMessage;
    this.feedMetadata = feedMetadata;
    this.feedMetadataHolder = feedMetadataHolder;
    this.feedProgressSpinner = feedProgressSpinner;
    this.feedSwipeRefresh = feedSwipeRefresh;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageCardFeedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageCardFeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. When attachToParent is true, the root is added
    // below, and parent must then be non-null.
    View root = inflater.inflate(R.layout.page_card_feed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageCardFeedBinding bind(@NonNull View rootView) {
    int id;
    // Each ID is recorded in id before its lookup. The first null breaks out, leaving id pointing
    // at that missing view for the exception message.
    missingId: {
      id = R.id.feed;
      RecyclerView feed = ViewBindings.findChildViewById(rootView, R.id.feed);
      if (feed == null) {
        break missingId;
      }

      id = R.id.feed_message;
      TextView feedMessage = ViewBindings.findChildViewById(rootView, R.id.feed_message);
      if (feedMessage == null) {
        break missingId;
      }

      id = R.id.feed_metadata;
      TextView feedMetadata = ViewBindings.findChildViewById(rootView, R.id.feed_metadata);
      if (feedMetadata == null) {
        break missingId;
      }

      id = R.id.feed_metadata_holder;
      ConstraintLayout feedMetadataHolder = ViewBindings.findChildViewById(rootView,
          R.id.feed_metadata_holder);
      if (feedMetadataHolder == null) {
        break missingId;
      }

      id = R.id.feed_progress_spinner;
      TextView feedProgressSpinner = ViewBindings.findChildViewById(rootView,
          R.id.feed_progress_spinner);
      if (feedProgressSpinner == null) {
        break missingId;
      }

      // findChildViewById never matches the root itself, so a lookup of feed_swipe_refresh would
      // return null. The root is cast instead.
      SwipeRefreshLayout feedSwipeRefresh = (SwipeRefreshLayout) rootView;

      return new PageCardFeedBinding((SwipeRefreshLayout) rootView, feed, feedMessage, feedMetadata,
          feedMetadataHolder, feedProgressSpinner, feedSwipeRefresh);
    }
    // For example, if feed_metadata_holder is absent, feed, feed_message and feed_metadata have
    // already passed, and the message names feed_metadata_holder.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
