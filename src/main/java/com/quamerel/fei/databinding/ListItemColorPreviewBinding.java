/*
 * Exposes the colorPreview, description, divider and text views of the list_item_color_preview
 * layout as non-null fields, with the layout root returned by getRoot. inflate creates and
 * optionally attaches the root, then defers to bind. bind looks up each child by ID and throws,
 * naming the first absent one, so no instance has an empty field.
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
import com.google.android.material.divider.MaterialDivider;

public final class ListItemColorPreviewBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView colorPreview;

    @NonNull
    public final TextView description;

    @NonNull
    public final MaterialDivider divider;

    @NonNull
    public final TextView text;

    /**
     * Three of the arguments are TextView (colorPreview, description, text) and are matched only
     * by position, so the order in the bind call has to stay in step with this list.
     */
    private ListItemColorPreviewBinding(@NonNull final ConstraintLayout rootView,
            @NonNull final TextView colorPreview, @NonNull final TextView description,
            @NonNull final MaterialDivider divider, @NonNull final TextView text) {
        this.rootView = rootView;
        this.colorPreview = colorPreview;
        this.description = description;
        this.divider = divider;
        this.text = text;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ListItemColorPreviewBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListItemColorPreviewBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching; when attachToParent is true the root is added afterwards
        // with addView, which needs a non-null parent.
        final View root = inflater.inflate(R.layout.list_item_color_preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListItemColorPreviewBinding bind(@NonNull final View rootView) {
        // Each lookup records its ID so the error can name the first missing view.
        int id;
        // Order is color_preview, description, divider, text; for example, with description and
        // text both missing, the exception names description, and text is never looked up.
        missingId: {
            id = R.id.color_preview;
            final TextView colorPreview = ViewBindings.findChildViewById(rootView, id);
            if (colorPreview == null) {
                break missingId;
            }

            id = R.id.description;
            final TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            id = R.id.divider;
            final MaterialDivider divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.text;
            final TextView text = ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }

            // The root view must be a ConstraintLayout for this cast to succeed; any other type
            // throws ClassCastException.
            return new ListItemColorPreviewBinding((ConstraintLayout) rootView, colorPreview, description, divider, text);
        }
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
