package com.quamerel.fei.common.helpers

import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.store.colorTheme

/**
 * Mutable Builder for Spannable Strings.
 *
 * Supports appending with different colors, non bold, bold, underline, clickable
 *
 */
class BetterTextBuilder(private val activity: BaseActivity) {
    private val builder = SpannableStringBuilder()
    /**
     * Separators are only queued here. They are written before the next non-null append, so text
     * never starts or ends with one.
     */
    private var newLinesQueued: String? = null
    private var dividerQueued: String? = null
    private val defaultSpaceDivider = " "
    private val defaultDotDivider = " · "
    private var useActionBarAccent: Boolean = false

    var hasActionable: Boolean = false

    /**
     * Build the spannable string.
     */
    fun build(): SpannableStringBuilder {
        // Returns the live builder, not a copy, so later appends also change the returned value.
        return builder
    }

    fun useActionBarAccent(): BetterTextBuilder {
        useActionBarAccent = true

        return this
    }

    /**
     * Append string using passed coloring and formatting options.
     *
     * @param string String to append
     * @param isAccented True then color
     * @param isBold True then bold
     * @param isUnderlined True then append with underline
     * @param isItalic True then italic
     * @param isLink True then color as a link
     * @param onClick Callback
     *
     * @return BetterTextBuilder instance
     */
    fun append(
        string: String?,
        isAccented: Boolean = false,
        isBold: Boolean = false,
        isUnderlined: Boolean = false,
        isItalic: Boolean = false,
        isLink: Boolean = false,
        onClick: (() -> Unit)? = null
    ): BetterTextBuilder {
        return if (string != null) {
            append(
                SpannableString(string),
                isAccented,
                isBold,
                isUnderlined,
                isItalic,
                isLink,
                onClick,
            )
        } else {
            this
        }
    }

    /**
     * Append spannable string using passed coloring and formatting options.
     *
     * @param string SpannableString to append
     * @param isAccented True then color
     * @param isBold True then bold
     * @param isUnderlined True then append with underline
     * @param isItalic True then italic
     * @param isLink True then color as a link
     * @param onClick Calback
     *
     * @return BetterTextBuilder instance
     */
    fun append(
        string: SpannableString?,
        isAccented: Boolean = false,
        isBold: Boolean = false,
        isUnderlined: Boolean = false,
        isItalic: Boolean = false,
        isLink: Boolean = false,
        onClick: (() -> Unit)? = null
    ): BetterTextBuilder {
        // A null part leaves queued separators in place for the next real append.
        if (string == null) return this

        // A queued newline wins over a queued divider. For example, after "a",
        // appendSpace().appendNewLine().append("x") gives "a\nx". Both are cleared after every
        // append.
        if (builder.isNotEmpty()) {
            newLinesQueued?.let {
                builder.append(it)
            } ?: dividerQueued?.let {
                builder.append(it)
            }
        }

        newLinesQueued = null
        dividerQueued = null

        appendPart(string, isAccented, isBold, isUnderlined, isItalic, isLink, onClick)

        return this
    }

    /**
     * Add new line to builder should be appended next.
     *
     * @return BetterTextBuilder instance
     */
    fun appendNewLine(): BetterTextBuilder {
        newLinesQueued = "\n"

        return this
    }

    /**
     * Add new paragraph to builder should be appended next.
     *
     * @return BetterTextBuilder instance
     */
    fun appendNewParagraph(): BetterTextBuilder {
        newLinesQueued = "\n\n"

        return this
    }

    /**
     * Add dot divider to builder should be appended next.
     *
     * @return BetterTextBuilder instance
     */
    fun appendDotDivider(): BetterTextBuilder {
        dividerQueued = defaultDotDivider

        return this
    }

    /**
     * Add empty space to builder should be appended next.
     *
     * @return BetterTextBuilder instance
     */
    fun appendSpace(): BetterTextBuilder {
        dividerQueued = defaultSpaceDivider

        return this
    }

    fun size(): Int {
        return builder.length
    }

    fun isNotEmpty(): Boolean {
        return builder.isNotEmpty()
    }

    private fun appendPart(
        string: SpannableString,
        isAccented: Boolean,
        isBold: Boolean,
        isUnderlined: Boolean,
        isItalic: Boolean,
        isLink: Boolean,
        callback: (() -> Unit)?
    ) {
        // Spans are set on the passed SpannableString itself, so a caller's instance is modified
        // too. Each span covers the whole part.
        callback?.let { callback ->
            string.setSpan(
                ClickableTextHandler {
                    callback()
                },
                0,
                string.length,
                0
            )
            // Set once any clickable part is added and never reset.
            hasActionable = true
        }

        if (isAccented) {
            // The colour is chosen at append time, so useActionBarAccent only affects parts
            // appended after it is called.
            val accentColor = if (useActionBarAccent) {
                colorTheme.actionBarAccent
            } else {
                colorTheme.accent
            }

            string.setSpan(
                ForegroundColorSpan(accentColor),
                0,
                string.length,
                0
            )
        }

        // An accented part keeps its accent colour even when it is also a link.
        if (isLink && !isAccented) {
            string.setSpan(
                ForegroundColorSpan(colorTheme.commentLink),
                0,
                string.length,
                0
            )
        }

        if (isBold) {
            string.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                string.length,
                0
            )
        }

        if (isItalic) {
            string.setSpan(
                StyleSpan(Typeface.ITALIC),
                0,
                string.length,
                0
            )
        }

        if (isUnderlined) {
            string.setSpan(
                UnderlineSpan(),
                0,
                string.length,
                0
            )
        }

        builder.append(string)
    }
}
