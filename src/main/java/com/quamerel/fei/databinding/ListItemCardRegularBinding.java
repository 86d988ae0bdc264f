/*
 * Holds typed references to the fifteen named child views of the list_item_card_regular layout,
 * plus its root. Both inflate overloads inflate the layout without attaching it, optionally add
 * the root to the parent, and then call bind. bind looks up every required child by ID and builds
 * the object only when all of them are found. If any is absent, bind throws instead of returning a
 * partly filled binding. The constructor is private, so bind is the only way to get an instance,
 * and every public field is set exactly once.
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
import com.quamerel.fei.common.widgets.EnNoScrollTextView;

public final class ListItemCardRegularBinding implements ViewBinding {
    /**
     * Holds the same object that was passed to bind, cast there to ConstraintLayout; it is
     * reachable only through getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Each public field comes from a lookup that bind has already checked for null, so it is
     * non-null for any instance that exists.
     */
    @NonNull
    public final ConstraintLayout body;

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
    public final ConstraintLayout layoutHeader;

    @NonNull
    public final DataTextView metadataText;

    @NonNull
    public final TextView sideBoarder;

    @NonNull
    public final ImageView thumbnail;

    @NonNull
    public final ConstraintLayout thumbnailHolder;

    @NonNull
    public final ImageView thumbnailImageSaveIndicator;

    @NonNull
    public final ImageView toolbar;

    /**
     * Arguments are matched by position, and six of them are plain TextView, so swapping two of
     * them in the bind call would still compile but would wire the fields to the wrong views.
     */
    private ListItemCardRegularBinding(@NonNull final ConstraintLayout rootView,
            @NonNull final ConstraintLayout body, @NonNull final EnNoScrollTextView comment,
            @NonNull final ConstraintLayout content, @NonNull final TextView headline,
            @NonNull final TextView headlineBottomClickArea,
            @NonNull final TextView headlineTopClickArea,
            @NonNull final TextView highlightBoarder, @NonNull final TextView kicker,
            @NonNull final ConstraintLayout layoutHeader,
            @NonNull final DataTextView metadataText, @NonNull final TextView sideBoarder,
            @NonNull final ImageView thumbnail, @NonNull final ConstraintLayout thumbnailHolder,
            @NonNull final ImageView thumbnailImageSaveIndicator,
            @NonNull final ImageView toolbar) {
        this.rootView = rootView;
        this.body = body;
        this.comment = comment;
        this.content = content;
        this.headline = headline;
        this.headlineBottomClickArea = headlineBottomClickArea;
        this.headlineTopClickArea = headlineTopClickArea;
        this.highlightBoarder = highlightBoarder;
        this.kicker = kicker;
        this.layoutHeader = layoutHeader;
        this.metadataText = metadataText;
        this.sideBoarder = sideBoarder;
        this.thumbnail = thumbnail;
        this.thumbnailHolder = thumbnailHolder;
        this.thumbnailImageSaveIndicator = thumbnailImageSaveIndicator;
        this.toolbar = toolbar;
    }

    /**
     * Returns the root exactly as it was passed to bind, with no further lookup.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Passes a null parent and false; with no parent, LayoutInflater does not turn the root's
     * layout attributes into LayoutParams, so the caller must supply them when adding the root.
     */
    @NonNull
    public static ListItemCardRegularBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListItemCardRegularBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can build LayoutParams for the root; attaching
        // is done separately below, so bind receives the inflated root itself in both cases.
        final View root = inflater.inflate(R.layout.list_item_card_regular, parent, false);
        // A true attachToParent needs a non-null parent because addView is called on it; the
        // one-argument overload always passes false, so this branch never runs there.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListItemCardRegularBinding bind(@NonNull final View rootView) {
        // Each lookup records its ID so the error can name the first missing view.
        int id;
        // Any break jumps past the return to the throw, so reaching the constructor call means all
        // fifteen lookups succeeded; lookups run in alphabetical order of ID name, and the one
        // reported is the first missing view in that order.
        missingId: {
            id = R.id.body;
            final ConstraintLayout body = ViewBindings.findChildViewById(rootView, id);
            if (body == null) {
                break missingId;
            }

            id = R.id.comment;
            final EnNoScrollTextView comment = ViewBindings.findChildViewById(rootView, id);
            if (comment == null) {
                break missingId;
            }

            id = R.id.content;
            final ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            id = R.id.headline;
            final TextView headline = ViewBindings.findChildViewById(rootView, id);
            if (headline == null) {
                break missingId;
            }

            id = R.id.headline_bottom_click_area;
            final TextView headlineBottomClickArea = ViewBindings.findChildViewById(rootView, id);
            if (headlineBottomClickArea == null) {
                break missingId;
            }

            id = R.id.headline_top_click_area;
            final TextView headlineTopClickArea = ViewBindings.findChildViewById(rootView, id);
            if (headlineTopClickArea == null) {
                break missingId;
            }

            id = R.id.highlight_boarder;
            final TextView highlightBoarder = ViewBindings.findChildViewById(rootView, id);
            if (highlightBoarder == null) {
                break missingId;
            }

            id = R.id.kicker;
            final TextView kicker = ViewBindings.findChildViewById(rootView, id);
            if (kicker == null) {
                break missingId;
            }

            id = R.id.layout_header;
            final ConstraintLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
            if (layoutHeader == null) {
                break missingId;
            }

            id = R.id.metadata_text;
            final DataTextView metadataText = ViewBindings.findChildViewById(rootView, id);
            if (metadataText == null) {
                break missingId;
            }

            id = R.id.side_boarder;
            final TextView sideBoarder = ViewBindings.findChildViewById(rootView, id);
            if (sideBoarder == null) {
                break missingId;
            }

            id = R.id.thumbnail;
            final ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
            if (thumbnail == null) {
                break missingId;
            }

            id = R.id.thumbnail_holder;
            final ConstraintLayout thumbnailHolder = ViewBindings.findChildViewById(rootView, id);
            if (thumbnailHolder == null) {
                break missingId;
            }

            id = R.id.thumbnail_image_save_indicator;
            final ImageView thumbnailImageSaveIndicator = ViewBindings.findChildViewById(rootView, id);
            if (thumbnailImageSaveIndicator == null) {
                break missingId;
            }

            id = R.id.toolbar;
            final ImageView toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The cast requires the view given to bind to be a ConstraintLayout; any other type
            // throws ClassCastException, and this happens only after every child has been found.
            return new ListItemCardRegularBinding((ConstraintLayout) rootView, body, comment, content, headline, headlineBottomClickArea, headlineTopClickArea, highlightBoarder, kicker, layoutHeader, metadataText, sideBoarder, thumbnail, thumbnailHolder, thumbnailImageSaveIndicator, toolbar);
        }
        // id still holds the ID of the lookup that failed; for example, if body through
        // side_boarder are present but thumbnail is not, the message ends with the package name
        // followed by :id/thumbnail, and the later holder, indicator and toolbar lookups never
        // run.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
