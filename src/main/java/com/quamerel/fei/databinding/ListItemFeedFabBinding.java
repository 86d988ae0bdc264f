/*
 * Binds the floating action button and its text label in the list_item_feed_fab layout, with the
 * layout's ConstraintLayout root. inflate inflates, optionally attaches, and then calls bind. bind
 * returns a binding only when both children are found and otherwise throws, naming the missing ID.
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ListItemFeedFabBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FloatingActionButton button;

    @NonNull
    public final TextView text;

    /**
     * Only bind calls this, and only after both lookups have returned non-null views.
     */
    private ListItemFeedFabBinding(@NonNull final ConstraintLayout rootView,
            @NonNull final FloatingActionButton button, @NonNull final TextView text) {
        this.rootView = rootView;
        this.button = button;
        this.text = text;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ListItemFeedFabBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListItemFeedFabBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching; with attachToParent true the root is added afterwards, which
        // requires a non-null parent.
        final View root = inflater.inflate(R.layout.list_item_feed_fab, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListItemFeedFabBinding bind(@NonNull final View rootView) {
        // Each lookup records its ID so the error can name the first missing view.
        int id;
        // button is checked before text, so when both are absent the error names button.
        missingId: {
            id = R.id.button;
            final FloatingActionButton button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            id = R.id.text;
            final TextView text = ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }

            // The view given to bind must itself be a ConstraintLayout, or this cast throws
            // ClassCastException.
            return new ListItemFeedFabBinding((ConstraintLayout) rootView, button, text);
        }
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
