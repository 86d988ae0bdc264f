/*
 * Persists color themes as records keyed by ColorThemeUrn, each holding an editable current theme
 * and the original it started from. When the record store is empty, it seeds it with two built-in
 * themes. Creates and deletes write straight to dataStore. An edit also rewrites any settings slot
 * that holds that urn, and if that urn is the active one, it updates colorTheme and
 * lastColorChangeTime in ColorThemeStoreKt.
 */
package com.quamerel.fei.common.data.store

import android.content.Context
import com.quamerel.fei.common.data.core.BaseStore
import com.quamerel.fei.common.data.core.ColorThemeUrn
import com.quamerel.fei.common.data.core.RecordDataStore
import com.quamerel.fei.common.helpers.moshi
import com.quamerel.fei.common.settings.getSettings
import com.squareup.moshi.JsonAdapter

class ColorThemeStore(context: Context) : BaseStore<ColorThemeUrn, ColorThemePackageEntry>(
    colorThemePackageAdapter,
    RecordDataStore.initRecordDataStore(
        context,
        "database-color-theme-3",
        { ColorThemeUrn(it) },
        colorThemePackageAdapter
    )
) {
    // Seeding runs only when recordsCount is 0, so any remaining record prevents it, while a fresh
    // store instance over an emptied store adds both built-ins again.
    init {
        if (dataStore.recordsCount == 0) {
            dataStore.addAllRecords(
                listOf(
                    defaultColorThemeUrn to ColorThemePackageEntry(
                        defaultColorTheme, defaultColorTheme
                    ),
                    defaultDarkColorThemeUrn to ColorThemePackageEntry(
                        defaultDarkColorTheme, defaultDarkColorTheme
                    ),
                )
            )
        }
    }

    fun getAllColorThemesAndEntries(): List<Pair<ColorThemeUrn, ColorThemePackageEntry>> =
        dataStore.allPairs

    // Sorts by name descending with case-sensitive String comparison, so "Mocha" comes before
    // "Azure", and returns only the urns.
    fun getAllColorThemes(): List<ColorThemeUrn> =
        dataStore.allPairs
            .sortedByDescending { it.second.colorTheme.name }
            .map { it.first }

    fun getColorTheme(colorThemeUrn: ColorThemeUrn) = dataStore.getRecord(colorThemeUrn)?.colorTheme

    fun deleteColorTheme(colorThemeUrn: ColorThemeUrn) {
        dataStore.deleteRecord(colorThemeUrn)
    }

    // The urn is the current millisecond clock as a decimal string, and each slot gets its own
    // freshly built copy, so the original and the editable theme are distinct objects.
    fun createColorTheme(theme: ColorThemeEntry): ColorThemeUrn {
        val newUrn = ColorThemeUrn(System.currentTimeMillis().toString())
        dataStore.addRecord(
            newUrn,
            ColorThemePackageEntry(copyColorTheme(theme), copyColorTheme(theme))
        )
        return newUrn
    }

    fun modifyExistingColorTheme(context: Context, urn: ColorThemeUrn, theme: ColorThemeEntry) {
        // Unknown urns are ignored rather than created, and the stored original is carried over so
        // only the current theme changes.
        if (!dataStore.hasRecord(urn)) return

        dataStore
            .getRecord(urn)
            ?.let { ColorThemePackageEntry(theme, it.originalColorTheme) }
            ?.let { dataStore.addRecord(urn, it) }

        val settings = getSettings(context)
        // Each settings slot that holds the urn is refreshed, so a theme used for both light and
        // dark keeps the edit in both.
        if (settings.getStoredCurrentColorThemeUrn() == urn) {
            settings.setStoredCurrentColorThemeUrn(urn)
            settings.setStoredCurrentColorTheme(theme)
        }
        if (settings.getStoredCurrentDarkColorThemeUrn() == urn) {
            settings.setStoredCurrentDarkColorThemeUrn(urn)
            settings.setStoredCurrentDarkColorTheme(theme)
        }

        // In-memory state changes only when the edited urn is the active one.
        if (colorThemeUrn == urn) {
            colorTheme = theme
            lastColorChangeTime = System.currentTimeMillis()
        }
    }

    // Returns the theme kept at creation or seeding rather than the edited one, or null for an
    // unknown urn.
    fun getDefaultColorTheme(urn: ColorThemeUrn) = dataStore.getRecord(urn)?.originalColorTheme

    companion object {
        val adapter: JsonAdapter<ColorThemeEntry> = moshi.adapter(ColorThemeEntry::class.java)
    }
}
