/*
 * Binds the list_item_carousel_thumbnail layout to four typed child views and its ConstraintLayout
 * root. inflate creates the layout without attaching it, adds it to the parent only on request,
 * and hands the root to bind. bind checks each ID in turn and throws, naming the first ID it
 * cannot find.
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

public final class ListItemCarouselThumbnailBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView highlight;

    @NonNull
    public final DataTextView metadataText;

    @NonNull
    public final ImageView saveIndicator;

    @NonNull
    public final ImageView thumbnail;

    /**
     * Two ImageView arguments, saveIndicator and then thumbnail, are matched by position, so a
     * swapped call would compile but would bind the fields the wrong way round.
     */
    private ListItemCarouselThumbnailBinding(@NonNull final ConstraintLayout rootView,
            @NonNull final TextView highlight, @NonNull final DataTextView metadataText,
            @NonNull final ImageView saveIndicator, @NonNull final ImageView thumbnail) {
        this.rootView = rootView;
        this.highlight = highlight;
        this.metadataText = metadataText;
        this.saveIndicator = saveIndicator;
        this.thumbnail = thumbnail;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ListItemCarouselThumbnailBinding inflate(@NonNull final LayoutInflater inflater) {
        // Equivalent to passing a null parent and false, so the returned root is detached and has
        // no LayoutParams from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListItemCarouselThumbnailBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, boolean attachToParent) {
        final View root = inflater.inflate(R.layout.list_item_carousel_thumbnail, parent, false);
        // Calls addView on parent, so attachToParent may be true only when a parent was given.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListItemCarouselThumbnailBinding bind(@NonNull final View rootView) {
        // Each lookup records its ID so the error can name the first missing view.
        int id;
        // Lookups run as highlight, metadata_text, save_indicator, thumbnail; if both
        // save_indicator and thumbnail are absent, the exception names save_indicator, because the
        // block is left at the first failure.
        missingId: {
            id = R.id.highlight;
            final TextView highlight = ViewBindings.findChildViewById(rootView, id);
            if (highlight == null) {
                break missingId;
            }

            id = R.id.metadata_text;
            final DataTextView metadataText = ViewBindings.findChildViewById(rootView, id);
            if (metadataText == null) {
                break missingId;
            }

            id = R.id.save_indicator;
            final ImageView saveIndicator = ViewBindings.findChildViewById(rootView, id);
            if (saveIndicator == null) {
                break missingId;
            }

            id = R.id.thumbnail;
            final ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
            if (thumbnail == null) {
                break missingId;
            }

            // Succeeds only if the bound view is itself a ConstraintLayout; otherwise the cast
            // throws ClassCastException.
            return new ListItemCarouselThumbnailBinding((ConstraintLayout) rootView, highlight, metadataText, saveIndicator, thumbnail);
        }
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
