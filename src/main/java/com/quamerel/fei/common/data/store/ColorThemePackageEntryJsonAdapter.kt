/*
 * Converts ColorThemePackageEntry objects to and from JSON objects that hold two nested
 * ColorThemeEntry values under the keys colorTheme and originalColorTheme. Both keys are required.
 * fromJson collects them in any order, skips unknown keys, and throws after the object closes if
 * either key is absent. toJson always writes both keys.
 */
package com.quamerel.fei.common.data.store

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
class ColorThemePackageEntryJsonAdapter(moshi: Moshi) : JsonAdapter<ColorThemePackageEntry>() {
    private val options: JsonReader.Options = JsonReader.Options.of("colorTheme", "originalColorTheme")

    /**
     * Looked up from Moshi, so each nested object goes through whatever adapter Moshi resolves for
     * ColorThemeEntry; one adapter serves both properties.
     */
    private val colorThemeEntryAdapter: JsonAdapter<ColorThemeEntry> =
        moshi.adapter(ColorThemeEntry::class.java, emptySet(), "colorTheme")

    override fun fromJson(reader: JsonReader): ColorThemePackageEntry {
        var colorTheme: ColorThemeEntry? = null
        var originalColorTheme: ColorThemeEntry? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null here throws at once, and a repeated key overwrites the earlier
                    // value.
                    colorTheme = colorThemeEntryAdapter.fromJson(reader) ?: throw Util.unexpectedNull("colorTheme",
                        "colorTheme", reader)
                }
                1 -> {
                    originalColorTheme = colorThemeEntryAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "originalColorTheme", "originalColorTheme", reader)
                }
            }
        }
        reader.endObject()
        // Because no defaults are applied here, a missing property is an error rather than a mask
        // bit, and the primary constructor is called directly.
        return ColorThemePackageEntry(
            colorTheme = colorTheme ?: throw Util.missingProperty("colorTheme", "colorTheme", reader),
            originalColorTheme = originalColorTheme ?: throw Util.missingProperty("originalColorTheme",
                "originalColorTheme", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ColorThemePackageEntry?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("colorTheme")
        colorThemeEntryAdapter.toJson(writer, value.colorTheme)
        writer.name("originalColorTheme")
        colorThemeEntryAdapter.toJson(writer, value.originalColorTheme)
        writer.endObject()
    }

    /**
     * 44 is the exact length of the result: 21 characters before the type name, 22 for
     * ColorThemePackageEntry and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString (44) {
        append("GeneratedJsonAdapter(").append("ColorThemePackageEntry").append(')') }
}
