/*
 * Gives typed access to the color picker, its holder and the divider inside the
 * list_item_color_picker layout. The inflate overloads inflate the layout, attach it only when
 * asked, and pass the root to bind. bind either finds all three children or throws with the name
 * of the first missing ID.
 */
package com.quamerel.fei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamerel.fei.R;
import com.google.android.material.divider.MaterialDivider;
import com.skydoves.colorpickerview.ColorPickerView;

public final class ListItemColorPickerBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ColorPickerView colorPicker;

    @NonNull
    public final ConstraintLayout colorPickerHolder;

    @NonNull
    public final MaterialDivider divider;

    /**
     * The root and colorPickerHolder are both ConstraintLayout, so the holder is a separate child
     * found by ID, not the root itself.
     */
    private ListItemColorPickerBinding(@NonNull final ConstraintLayout rootView,
            @NonNull final ColorPickerView colorPicker,
            @NonNull final ConstraintLayout colorPickerHolder,
            @NonNull final MaterialDivider divider) {
        this.rootView = rootView;
        this.colorPicker = colorPicker;
        this.colorPickerHolder = colorPickerHolder;
        this.divider = divider;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ListItemColorPickerBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListItemColorPickerBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, boolean attachToParent) {
        // Uses the parent only for LayoutParams; adding the root is left to the attachToParent
        // check so that the inflated root, not the parent, reaches bind.
        final View root = inflater.inflate(R.layout.list_item_color_picker, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListItemColorPickerBinding bind(@NonNull final View rootView) {
        // Each lookup records its ID so the error can name the first missing view.
        int id;
        // Checks color_picker, then color_picker_holder, then divider; a missing picker is
        // reported even if the other two are also absent.
        missingId: {
            id = R.id.color_picker;
            final ColorPickerView colorPicker = ViewBindings.findChildViewById(rootView, id);
            if (colorPicker == null) {
                break missingId;
            }

            id = R.id.color_picker_holder;
            final ConstraintLayout colorPickerHolder = ViewBindings.findChildViewById(rootView, id);
            if (colorPickerHolder == null) {
                break missingId;
            }

            id = R.id.divider;
            final MaterialDivider divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            // Casting the root here means a layout whose top-level view is not a ConstraintLayout
            // fails with ClassCastException rather than the missing-ID message.
            return new ListItemColorPickerBinding((ConstraintLayout) rootView, colorPicker, colorPickerHolder, divider);
        }
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
