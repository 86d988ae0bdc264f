/*
 * Collects typed references to the twenty-four required children of the
 * list_item_color_theme_preview layout: an action text, nineteen numbered color TextViews, an
 * inner preview container, a divider and two icons. The inflate overloads inflate the layout, add
 * it to the parent only when asked, and pass the root to bind. bind looks up every child by ID in
 * string order of the ID names and gives them to the private constructor in that same order. The
 * first lookup that fails stops the process, and bind throws an exception naming that ID.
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
import com.google.android.material.divider.MaterialDivider;

public final class ListItemColorThemePreviewBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView actionText;

    /**
     * The numbered fields run from color0 to color18, nineteen in all, and each matches the ID
     * with the same suffix (color_0 binds color0); they are declared in string order, so color10
     * to color18 sit between color1 and color2.
     */
    @NonNull
    public final TextView color0;

    @NonNull
    public final TextView color1;

    @NonNull
    public final TextView color10;

    @NonNull
    public final TextView color11;

    @NonNull
    public final TextView color12;

    @NonNull
    public final TextView color13;

    @NonNull
    public final TextView color14;

    @NonNull
    public final TextView color15;

    @NonNull
    public final TextView color16;

    @NonNull
    public final TextView color17;

    @NonNull
    public final TextView color18;

    @NonNull
    public final TextView color2;

    @NonNull
    public final TextView color3;

    @NonNull
    public final TextView color4;

    @NonNull
    public final TextView color5;

    @NonNull
    public final TextView color6;

    @NonNull
    public final TextView color7;

    @NonNull
    public final TextView color8;

    @NonNull
    public final TextView color9;

    /**
     * A ConstraintLayout child separate from the root, found by its own ID; both have the same
     * type, so getRoot and this field return different views.
     */
    @NonNull
    public final ConstraintLayout colorThemePreview;

    @NonNull
    public final MaterialDivider divider;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final ImageView secondaryIcon;

    /**
     * Twenty TextView arguments come in the same string order as the fields (color1, color10, ...,
     * color18, color2, ...), not in numeric order, and nothing but position tells them apart, so a
     * caller that reorders them still compiles but colors the wrong slots.
     */
    private ListItemColorThemePreviewBinding(@NonNull final ConstraintLayout rootView,
            @NonNull final TextView actionText, @NonNull final TextView color0,
            @NonNull final TextView color1, @NonNull final TextView color10,
            @NonNull final TextView color11, @NonNull final TextView color12,
            @NonNull final TextView color13, @NonNull final TextView color14,
            @NonNull final TextView color15, @NonNull final TextView color16,
            @NonNull final TextView color17, @NonNull final TextView color18,
            @NonNull final TextView color2, @NonNull final TextView color3,
            @NonNull final TextView color4, @NonNull final TextView color5,
            @NonNull final TextView color6, @NonNull final TextView color7,
            @NonNull final TextView color8, @NonNull final TextView color9,
            @NonNull final ConstraintLayout colorThemePreview,
            @NonNull final MaterialDivider divider, @NonNull final ImageView icon,
            @NonNull final ImageView secondaryIcon) {
        this.rootView = rootView;
        this.actionText = actionText;
        this.color0 = color0;
        this.color1 = color1;
        this.color10 = color10;
        this.color11 = color11;
        this.color12 = color12;
        this.color13 = color13;
        this.color14 = color14;
        this.color15 = color15;
        this.color16 = color16;
        this.color17 = color17;
        this.color18 = color18;
        this.color2 = color2;
        this.color3 = color3;
        this.color4 = color4;
        this.color5 = color5;
        this.color6 = color6;
        this.color7 = color7;
        this.color8 = color8;
        this.color9 = color9;
        this.colorThemePreview = colorThemePreview;
        this.divider = divider;
        this.icon = icon;
        this.secondaryIcon = secondaryIcon;
    }

    /**
     * Returns the root held since construction; the nineteen color views and the icons are found
     * under it by bind.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Passes a null parent and false, so the root comes back detached and without LayoutParams
     * built from its layout attributes.
     */
    @NonNull
    public static ListItemColorThemePreviewBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListItemColorThemePreviewBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, boolean attachToParent) {
        // The parent, if given, only supplies LayoutParams here; the root is added separately
        // below, so bind works on the same view whether or not it is attached.
        final View root = inflater.inflate(R.layout.list_item_color_theme_preview, parent, false);
        // With attachToParent true, parent must be non-null because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListItemColorThemePreviewBinding bind(@NonNull final View rootView) {
        // Each lookup records its ID so the error can name the first missing view.
        int id;
        // All twenty-four lookups must succeed before the constructor runs; any break leaves the
        // block with id set to the failed lookup.
        missingId: {
            id = R.id.action_text;
            final TextView actionText = ViewBindings.findChildViewById(rootView, id);
            if (actionText == null) {
                break missingId;
            }

            id = R.id.color_0;
            final TextView color0 = ViewBindings.findChildViewById(rootView, id);
            if (color0 == null) {
                break missingId;
            }

            id = R.id.color_1;
            final TextView color1 = ViewBindings.findChildViewById(rootView, id);
            if (color1 == null) {
                break missingId;
            }

            // Because IDs are checked in string order, color_10 is looked up before color_2; if
            // both are missing, the exception names color_10.
            id = R.id.color_10;
            final TextView color10 = ViewBindings.findChildViewById(rootView, id);
            if (color10 == null) {
                break missingId;
            }

            id = R.id.color_11;
            final TextView color11 = ViewBindings.findChildViewById(rootView, id);
            if (color11 == null) {
                break missingId;
            }

            id = R.id.color_12;
            final TextView color12 = ViewBindings.findChildViewById(rootView, id);
            if (color12 == null) {
                break missingId;
            }

            id = R.id.color_13;
            final TextView color13 = ViewBindings.findChildViewById(rootView, id);
            if (color13 == null) {
                break missingId;
            }

            id = R.id.color_14;
            final TextView color14 = ViewBindings.findChildViewById(rootView, id);
            if (color14 == null) {
                break missingId;
            }

            id = R.id.color_15;
            final TextView color15 = ViewBindings.findChildViewById(rootView, id);
            if (color15 == null) {
                break missingId;
            }

            id = R.id.color_16;
            final TextView color16 = ViewBindings.findChildViewById(rootView, id);
            if (color16 == null) {
                break missingId;
            }

            id = R.id.color_17;
            final TextView color17 = ViewBindings.findChildViewById(rootView, id);
            if (color17 == null) {
                break missingId;
            }

            id = R.id.color_18;
            final TextView color18 = ViewBindings.findChildViewById(rootView, id);
            if (color18 == null) {
                break missingId;
            }

            // color_2 is checked only after color_10 through color_18 have all been found.
            id = R.id.color_2;
            final TextView color2 = ViewBindings.findChildViewById(rootView, id);
            if (color2 == null) {
                break missingId;
            }

            id = R.id.color_3;
            final TextView color3 = ViewBindings.findChildViewById(rootView, id);
            if (color3 == null) {
                break missingId;
            }

            id = R.id.color_4;
            final TextView color4 = ViewBindings.findChildViewById(rootView, id);
            if (color4 == null) {
                break missingId;
            }

            id = R.id.color_5;
            final TextView color5 = ViewBindings.findChildViewById(rootView, id);
            if (color5 == null) {
                break missingId;
            }

            id = R.id.color_6;
            final TextView color6 = ViewBindings.findChildViewById(rootView, id);
            if (color6 == null) {
                break missingId;
            }

            id = R.id.color_7;
            final TextView color7 = ViewBindings.findChildViewById(rootView, id);
            if (color7 == null) {
                break missingId;
            }

            id = R.id.color_8;
            final TextView color8 = ViewBindings.findChildViewById(rootView, id);
            if (color8 == null) {
                break missingId;
            }

            id = R.id.color_9;
            final TextView color9 = ViewBindings.findChildViewById(rootView, id);
            if (color9 == null) {
                break missingId;
            }

            id = R.id.color_theme_preview;
            final ConstraintLayout colorThemePreview = ViewBindings.findChildViewById(rootView, id);
            if (colorThemePreview == null) {
                break missingId;
            }

            id = R.id.divider;
            final MaterialDivider divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.icon;
            final ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.secondary_icon;
            final ImageView secondaryIcon = ViewBindings.findChildViewById(rootView, id);
            if (secondaryIcon == null) {
                break missingId;
            }

            // Arguments follow the constructor's string order exactly; the cast requires the root
            // passed to bind to be a ConstraintLayout and otherwise throws ClassCastException.
            return new ListItemColorThemePreviewBinding((ConstraintLayout) rootView, actionText, color0, color1, color10, color11, color12, color13, color14, color15, color16, color17, color18, color2, color3, color4, color5, color6, color7, color8, color9, colorThemePreview, divider, icon, secondaryIcon);
        }
        // getResourceName turns the stored ID back into its full resource name, for example the
        // package name followed by :id/secondary_icon when only the last lookup failed.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
