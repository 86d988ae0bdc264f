/*
 * Holds a theme's colour codes, which Moshi reads and writes through the adapter that @JsonClass
 * generates, and turns them into Android colours when they are used. Nothing is cached: each
 * colour property parses its code again on every read. The state lists, the highlight and the
 * cursor drawable are all built from those parsed colours, and each of them is built new on every
 * call. Because of this, a bad code is found only when a colour is read. Color.parseColor then
 * throws IllegalArgumentException; building the entry or loading its JSON does not throw.
 */
package com.quamerel.fei.common.data.store

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.core.graphics.ColorUtils
import com.squareup.moshi.JsonClass

/**
 * A colour theme as "#RRGGBB" or "#AARRGGBB" codes, with the colours read from them. A key missing
 * from stored JSON takes the default below, which is the default light palette.
 */
@JsonClass(generateAdapter = true)
class ColorThemeEntry(
    val name: String = "Mumei",
    val accentColorCode: String = "#8D6E63",
    val backgroundColorCode: String = "#F5F0EB",
    val componentBackgroundColorCode: String = "#FFFDFA",
    val actionableComponentColorCode: String = "#3E2723",
    val insightComponentColorCode: String = "#85746A",
    val dividerColorCode: String = "#E6DCD3",
    val actionBarAccentColorCode: String = "#8D6E63",
    val actionBarBackgroundColorCode: String = "#FFFDFA",
    val actionBarTitleColorCode: String = "#3E2723",
    val actionBarIconColorCode: String = "#6D4C41",
    val actionBarTabTextColorCode: String = "#85746A",
    val actionBarDividerColorCode: String = "#E6DCD3",
    val commentBackgroundColorCode: String = "#FFFDFA",
    val commentTextColorCode: String = "#3E2723",
    val commentQuoteColorCode: String = "#5E7A1A",
    val commentLinkColorCode: String = "#3F6A9E",
    val commentReferenceColorCode: String = "#B0413E",
    val commentTeaserHiddenColorCode: String = "#3E2723",
    val commentTeaserShownColorCode: String = "#85746A"
) {
    /**
     * A six-digit code comes back fully opaque: "#8D6E63" gives 0xFF8D6E63.
     */
    val accent: Int get() = Color.parseColor(accentColorCode)
    val background: Int get() = Color.parseColor(backgroundColorCode)
    val componentBackground: Int get() = Color.parseColor(componentBackgroundColorCode)
    val actionableComponent: Int get() = Color.parseColor(actionableComponentColorCode)
    val insightComponent: Int get() = Color.parseColor(insightComponentColorCode)
    val divider: Int get() = Color.parseColor(dividerColorCode)
    val actionBarAccent: Int get() = Color.parseColor(actionBarAccentColorCode)
    val actionBarBackground: Int get() = Color.parseColor(actionBarBackgroundColorCode)
    val actionBarTitle: Int get() = Color.parseColor(actionBarTitleColorCode)
    val actionBarIcon: Int get() = Color.parseColor(actionBarIconColorCode)
    val actionBarTabText: Int get() = Color.parseColor(actionBarTabTextColorCode)
    val actionBarDivider: Int get() = Color.parseColor(actionBarDividerColorCode)
    val commentBackground: Int get() = Color.parseColor(commentBackgroundColorCode)
    val commentText: Int get() = Color.parseColor(commentTextColorCode)
    val commentQuote: Int get() = Color.parseColor(commentQuoteColorCode)
    val commentLink: Int get() = Color.parseColor(commentLinkColorCode)
    val commentReference: Int get() = Color.parseColor(commentReferenceColorCode)
    val commentTeaserHidden: Int get() = Color.parseColor(commentTeaserHiddenColorCode)
    val commentTeaserShown: Int get() = Color.parseColor(commentTeaserShownColorCode)

    /**
     * Selected text in the title editor: the accent, faded so the text stays readable.
     */
    val actionBarAccentHighlight: Int get() = ColorUtils.setAlphaComponent(actionBarAccent, 0x66)

    /**
     * valueOf gives a list that has the same colour in every state, so pressed or disabled views
     * do not change colour.
     */
    val accentStateList: ColorStateList get() = ColorStateList.valueOf(accent)
    val componentBackgroundStateList: ColorStateList get() = ColorStateList.valueOf(componentBackground)
    val actionableComponentStateList: ColorStateList get() = ColorStateList.valueOf(actionableComponent)
    val insightComponentStateList: ColorStateList get() = ColorStateList.valueOf(insightComponent)

    /**
     * A 2dp bar in the action bar accent, for the title editor's cursor.
     */
    fun getActionBarInputCursor(context: Context): Drawable? = GradientDrawable().apply {
        // A solid fill in the parsed accent colour; the drawable has no stroke.
        setColor(actionBarAccent)
        // The width is 2dp in pixels, cut down to a whole number: at density 2.75 that is 5.5,
        // which gives 5px. A height of -1 means the drawable has no height of its own, so the line
        // sets the cursor's height.
        setSize((2 * context.resources.displayMetrics.density).toInt(), -1)
    }
}
