/*
 * Pairs two ColorThemeEntry values, colorTheme and originalColorTheme, for Moshi JSON.
 */
package com.quamerel.fei.common.data.store

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ColorThemePackageEntry(
    val colorTheme: ColorThemeEntry,
    val originalColorTheme: ColorThemeEntry
)
