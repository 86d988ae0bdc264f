/*
 * Holds the process-wide active theme (colorThemeUrn, colorTheme, lastColorChangeTime) and the
 * lazily built ColorThemeStore, and moves themes between the light and dark settings slots and
 * that in-memory state. setColorUrnAndTheme first fills any incomplete slot with defaults, then
 * loads the slot that shouldUseDarkMode selects. setColorTheme always saves into a slot but
 * changes the active theme only when that slot is the one in use.
 * updateColorThemeSettingsBasedOnPreferences copies the system night mode into the manual setting,
 * which the next setColorUrnAndTheme call then reads. copyColorTheme builds new entries with
 * selected fields replaced.
 */
@file:JvmName("ColorThemeStoreKt")

package com.quamerel.fei.common.data.store

import android.content.Context
import android.content.res.Configuration
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.color.azureBreeze
import com.quamerel.fei.common.color.blackAndWhiteColorTheme
import com.quamerel.fei.common.color.blackColorTheme
import com.quamerel.fei.common.color.darkColorTheme
import com.quamerel.fei.common.color.emperorsChildren
import com.quamerel.fei.common.color.expressDark
import com.quamerel.fei.common.color.greenColorTheme
import com.quamerel.fei.common.color.lightColorTheme
import com.quamerel.fei.common.color.mocha
import com.quamerel.fei.common.color.mumeiColorTheme
import com.quamerel.fei.common.data.core.ColorThemeUrn
import com.quamerel.fei.common.helpers.moshi
import com.quamerel.fei.common.settings.getSettings
import com.squareup.moshi.JsonAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Process-wide active theme. The urn stays null until setColorUrnAndTheme or setTempColorTheme
 * runs, and until then the theme is the default light one.
 */
@JvmField
internal var colorThemeUrn: ColorThemeUrn? = null
/**
 * Starts as mumeiColorTheme, the same value as defaultColorTheme.
 */
@JvmField
internal var colorTheme: ColorThemeEntry = mumeiColorTheme
/**
 * These fixed urns are the keys under which ColorThemeStore seeds the two built-in themes.
 */
private val mumeiColorThemeUrn = ColorThemeUrn("1")
private val darkColorThemeUrn = ColorThemeUrn("2")
internal val defaultColorThemeUrn = mumeiColorThemeUrn
internal val defaultDarkColorThemeUrn = darkColorThemeUrn
internal val defaultColorTheme = mumeiColorTheme
internal val defaultDarkColorTheme = darkColorTheme
/**
 * Null until initColorThemeStore completes, and assignable only from this file.
 */
var colorThemeStore: ColorThemeStore? = null
    private set

/**
 * Construction runs initRecordDataStore and the empty-store seeding on the IO dispatcher, so
 * callers must await this before reading colorThemeStore.
 */
suspend fun BaseActivity.initColorThemeStore() =
    withContext(Dispatchers.IO) {
        colorThemeStore = ColorThemeStore(this@initColorThemeStore)
    }

val colorThemePackageAdapter: JsonAdapter<ColorThemePackageEntry> =
    moshi.adapter(ColorThemePackageEntry::class.java)

/**
 * Millisecond timestamp of the last active-theme change made by setColorTheme or
 * modifyExistingColorTheme. setTempColorTheme, setColorUrnAndTheme and unsetColorTheme leave it
 * alone, and 0 means no such change yet.
 */
var lastColorChangeTime: Long = 0

/**
 * After this, isColorThemeSet is false until one of the setters assigns a urn again.
 */
fun unsetColorTheme() {
    colorThemeUrn = null
    colorTheme = defaultColorTheme
}

fun isColorThemeSet() = colorThemeUrn != null && colorTheme != null

/**
 * Each slot is repaired as a unit: if either its urn or its entry is missing, both are replaced
 * with defaults, so a stored urn is never paired with an unrelated default entry.
 */
fun BaseActivity.setColorUrnAndTheme() {
    val settings = getSettings(this)
    if (settings.getStoredCurrentDarkColorThemeUrn() == null
        || settings.getStoredCurrentDarkColorTheme() == null
    ) {
        settings.setStoredCurrentDarkColorThemeUrn(defaultDarkColorThemeUrn)
        settings.setStoredCurrentDarkColorTheme(defaultDarkColorTheme)
    }
    if (settings.getStoredCurrentColorThemeUrn() == null
        || settings.getStoredCurrentColorTheme() == null
    ) {
        settings.setStoredCurrentColorThemeUrn(defaultColorThemeUrn)
        settings.setStoredCurrentColorTheme(defaultColorTheme)
    }
    if (settings.shouldUseDarkMode()) {
        colorThemeUrn = settings.getStoredCurrentDarkColorThemeUrn()
        colorTheme = settings.getStoredCurrentDarkColorTheme() ?: defaultDarkColorTheme
    } else {
        colorThemeUrn = settings.getStoredCurrentColorThemeUrn()
        colorTheme = settings.getStoredCurrentColorTheme() ?: defaultColorTheme
    }
}

/**
 * Touches only in-memory state, not settings or lastColorChangeTime, so a later
 * setColorUrnAndTheme call replaces it with the stored slot.
 */
fun setTempColorTheme(urn: ColorThemeUrn, theme: ColorThemeEntry) {
    colorThemeUrn = urn
    colorTheme = theme
}

/**
 * With isDarkTheme true while light mode is in use, the dark slot is saved but the active theme
 * and lastColorChangeTime stay unchanged.
 */
fun BaseActivity.setColorTheme(
    urn: ColorThemeUrn,
    theme: ColorThemeEntry,
    isDarkTheme: Boolean = false
) {
    val settings = getSettings(this)
    if (isDarkTheme) {
        settings.setStoredCurrentDarkColorThemeUrn(urn)
        settings.setStoredCurrentDarkColorTheme(theme)
        if (settings.shouldUseDarkMode()) {
            colorThemeUrn = urn
            colorTheme = theme
            lastColorChangeTime = System.currentTimeMillis()
        }
    } else {
        settings.setStoredCurrentColorThemeUrn(urn)
        settings.setStoredCurrentColorTheme(theme)
        if (!settings.shouldUseDarkMode()) {
            colorThemeUrn = urn
            colorTheme = theme
            lastColorChangeTime = System.currentTimeMillis()
        }
    }
}

/**
 * Acts only when the app follows the phone preference, and it changes settings, not colorTheme
 * itself.
 */
fun Context.updateColorThemeSettingsBasedOnPreferences() {
    val settings = getSettings(this)
    if (settings.shouldApplyPhonePreferenceToApp()) {
        if (isDarkModeActive()) {
            settings.setManuallyUseDarkColorTheme()
        } else {
            settings.setManuallyUseLightColorTheme()
        }
    }
}

fun getColorTheme(): ColorThemeEntry = colorTheme ?: mumeiColorTheme

/**
 * Masking leaves only the night bits of uiMode, so both UI_MODE_NIGHT_NO and
 * UI_MODE_NIGHT_UNDEFINED give false.
 */
private fun Context.isDarkModeActive(): Boolean {
    val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
    return currentNightMode == Configuration.UI_MODE_NIGHT_YES
}

/**
 * Built once when the file class loads, this list is sorted by lowercased name so case does not
 * affect order.
 */
val colorThemeSamples = listOf(
    lightColorTheme,
    darkColorTheme,
    blackColorTheme,
    mumeiColorTheme,
    greenColorTheme,
    blackAndWhiteColorTheme,
    emperorsChildren,
    azureBreeze,
    expressDark,
    mocha
).sortedBy {
    it.name.lowercase()
}

// Copies a theme, replacing only the fields that are given as non-null.
fun copyColorTheme(
    oldColorThemeEntry: ColorThemeEntry,
    name: String? = null,
    accentColorCode: String? = null,
    backgroundColorCode: String? = null,
    componentBackgroundColorCode: String? = null,
    actionableComponentColorCode: String? = null,
    insightComponentColorCode: String? = null,
    dividerColorCode: String? = null,
    actionBarAccentColorCode: String? = null,
    actionBarBackgroundColorCode: String? = null,
    actionBarTitleColorCode: String? = null,
    actionBarIconColorCode: String? = null,
    actionBarTabTextColorCode: String? = null,
    actionBarDividerColorCode: String? = null,
    commentBackgroundColorCode: String? = null,
    commentTextColorCode: String? = null,
    commentQuoteColorCode: String? = null,
    commentLinkColorCode: String? = null,
    commentReferenceColorCode: String? = null,
    commentTeaserHiddenColorCode: String? = null,
    commentTeaserShownColorCode: String? = null
): ColorThemeEntry {
    // A null argument keeps the old value, so this cannot clear a field. For example,
    // copyColorTheme(t, name = "Copy") keeps all of t's colors under the new name. Each call
    // builds a new ColorThemeEntry.
    return ColorThemeEntry(
        name ?: oldColorThemeEntry.name,
        accentColorCode ?: oldColorThemeEntry.accentColorCode,
        backgroundColorCode ?: oldColorThemeEntry.backgroundColorCode,
        componentBackgroundColorCode ?: oldColorThemeEntry.componentBackgroundColorCode,
        actionableComponentColorCode ?: oldColorThemeEntry.actionableComponentColorCode,
        insightComponentColorCode ?: oldColorThemeEntry.insightComponentColorCode,
        dividerColorCode ?: oldColorThemeEntry.dividerColorCode,
        actionBarAccentColorCode ?: oldColorThemeEntry.actionBarAccentColorCode,
        actionBarBackgroundColorCode ?: oldColorThemeEntry.actionBarBackgroundColorCode,
        actionBarTitleColorCode ?: oldColorThemeEntry.actionBarTitleColorCode,
        actionBarIconColorCode ?: oldColorThemeEntry.actionBarIconColorCode,
        actionBarTabTextColorCode ?: oldColorThemeEntry.actionBarTabTextColorCode,
        actionBarDividerColorCode ?: oldColorThemeEntry.actionBarDividerColorCode,
        commentBackgroundColorCode ?: oldColorThemeEntry.commentBackgroundColorCode,
        commentTextColorCode ?: oldColorThemeEntry.commentTextColorCode,
        commentQuoteColorCode ?: oldColorThemeEntry.commentQuoteColorCode,
        commentLinkColorCode ?: oldColorThemeEntry.commentLinkColorCode,
        commentReferenceColorCode ?: oldColorThemeEntry.commentReferenceColorCode,
        commentTeaserHiddenColorCode ?: oldColorThemeEntry.commentTeaserHiddenColorCode,
        commentTeaserShownColorCode ?: oldColorThemeEntry.commentTeaserShownColorCode
    )
}
