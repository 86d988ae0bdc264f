/*
 * Converts ColorThemeEntry objects to and from JSON objects with Moshi, mapping twenty string
 * properties to shorter JSON keys, such as accent for accentColorCode. fromJson reads the keys in
 * any order and records each property it has seen by clearing one bit in an Int mask. It then
 * calls the primary constructor if every property was present. Otherwise it calls the Kotlin
 * default-arguments constructor, found by reflection and cached, so that absent properties can
 * take their declared defaults. toJson always writes all twenty keys in a fixed order, so the
 * options list, the when branches, the bit values and toJson must stay aligned index for index.
 */
package com.quamerel.fei.common.data.store

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Uses the Moshi instance only to look up the shared String adapter; the only state kept between
 * calls is the cached constructor.
 */
class ColorThemeEntryJsonAdapter(moshi: Moshi) : JsonAdapter<ColorThemeEntry>() {
    /**
     * selectName returns index i for the key at position i of this list, and branch i below clears
     * bit 1 shl i. A new key must be appended here, given its own branch and bit, and written in
     * toJson. The twenty keys use bits 0 through 19 of one Int.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "accent", "background", "componentBackground", "actionableComponent", "insightComponent", "divider", "actionBarAccent", "actionBarBackground", "actionBarTitle", "actionBarIcon", "actionBarTabText", "actionBarDivider", "commentBackground", "commentText", "commentQuote", "commentLink", "commentReference", "commentTeaserHidden", "commentTeaserShown")

    /**
     * One String adapter serves all twenty properties; when it reads a JSON null it returns null,
     * and each branch turns that null into an error.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * Caches the default-arguments constructor, which is filled on the first read that lacks a
     * property. Volatile makes a stored value visible to other threads; if two threads miss the
     * cache at once, each looks up the constructor and stores an equal one.
     */
    @Volatile
    private var constructorRef: Constructor<ColorThemeEntry>? = null
    /**
     * Throws when a key is present with a null value. A key that is absent is not rejected here;
     * it leaves its bit set for the default-arguments path.
     */
    override fun fromJson(reader: JsonReader): ColorThemeEntry {
        var name: String? = null
        var accentColorCode: String? = null
        var backgroundColorCode: String? = null
        var componentBackgroundColorCode: String? = null
        var actionableComponentColorCode: String? = null
        var insightComponentColorCode: String? = null
        var dividerColorCode: String? = null
        var actionBarAccentColorCode: String? = null
        var actionBarBackgroundColorCode: String? = null
        var actionBarTitleColorCode: String? = null
        var actionBarIconColorCode: String? = null
        var actionBarTabTextColorCode: String? = null
        var actionBarDividerColorCode: String? = null
        var commentBackgroundColorCode: String? = null
        var commentTextColorCode: String? = null
        var commentQuoteColorCode: String? = null
        var commentLinkColorCode: String? = null
        var commentReferenceColorCode: String? = null
        var commentTeaserHiddenColorCode: String? = null
        var commentTeaserShownColorCode: String? = null
        // Starts with all 32 bits set, and each property read clears its own bit, so any set bit
        // among the low twenty marks a property that was never seen. The upper twelve bits stay
        // set throughout.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Skips an unknown key together with its whole value, nested or not, so extra
                    // fields in stored JSON do not fail the read.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A repeated key is read again and the later value replaces the earlier one;
                    // clearing the same bit a second time changes nothing.
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    accentColorCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accentColorCode",
                        "accent", reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    backgroundColorCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "backgroundColorCode", "background", reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    componentBackgroundColorCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "componentBackgroundColorCode", "componentBackground", reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    actionableComponentColorCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "actionableComponentColorCode", "actionableComponent", reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    insightComponentColorCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "insightComponentColorCode", "insightComponent", reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    dividerColorCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "dividerColorCode", "divider", reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    actionBarAccentColorCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "actionBarAccentColorCode", "actionBarAccent", reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                8 -> {
                    actionBarBackgroundColorCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "actionBarBackgroundColorCode", "actionBarBackground", reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
                9 -> {
                    actionBarTitleColorCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "actionBarTitleColorCode", "actionBarTitle", reader)
                    mask0 = mask0 and 0x00000200.inv()
                }
                10 -> {
                    actionBarIconColorCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "actionBarIconColorCode", "actionBarIcon", reader)
                    mask0 = mask0 and 0x00000400.inv()
                }
                11 -> {
                    actionBarTabTextColorCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "actionBarTabTextColorCode", "actionBarTabText", reader)
                    mask0 = mask0 and 0x00000800.inv()
                }
                12 -> {
                    actionBarDividerColorCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "actionBarDividerColorCode", "actionBarDivider", reader)
                    mask0 = mask0 and 0x00001000.inv()
                }
                13 -> {
                    commentBackgroundColorCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "commentBackgroundColorCode", "commentBackground", reader)
                    mask0 = mask0 and 0x00002000.inv()
                }
                14 -> {
                    commentTextColorCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "commentTextColorCode", "commentText", reader)
                    mask0 = mask0 and 0x00004000.inv()
                }
                15 -> {
                    commentQuoteColorCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "commentQuoteColorCode", "commentQuote", reader)
                    mask0 = mask0 and 0x00008000.inv()
                }
                16 -> {
                    commentLinkColorCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "commentLinkColorCode", "commentLink", reader)
                    mask0 = mask0 and 0x00010000.inv()
                }
                17 -> {
                    commentReferenceColorCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "commentReferenceColorCode", "commentReference", reader)
                    mask0 = mask0 and 0x00020000.inv()
                }
                18 -> {
                    commentTeaserHiddenColorCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "commentTeaserHiddenColorCode", "commentTeaserHidden", reader)
                    mask0 = mask0 and 0x00040000.inv()
                }
                19 -> {
                    commentTeaserShownColorCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "commentTeaserShownColorCode", "commentTeaserShown", reader)
                    mask0 = mask0 and 0x00080000.inv()
                }
            }
        }
        // Runs once hasNext reports no more names, so the reader is at the closing brace that
        // endObject expects.
        reader.endObject()
        // All twenty properties present: call the primary constructor directly
        return if (mask0 == 0xfff00000.toInt()) {
            // With bits 0 to 19 cleared and bits 20 to 31 still set, the mask equals 0xfff00000.
            // Every cast succeeds, because a bit is cleared only after its variable has received a
            // non-null value.
            ColorThemeEntry(name = name as String, accentColorCode = accentColorCode as String,
                backgroundColorCode = backgroundColorCode as String,
                componentBackgroundColorCode = componentBackgroundColorCode as String,
                actionableComponentColorCode = actionableComponentColorCode as String,
                insightComponentColorCode = insightComponentColorCode as String,
                dividerColorCode = dividerColorCode as String,
                actionBarAccentColorCode = actionBarAccentColorCode as String,
                actionBarBackgroundColorCode = actionBarBackgroundColorCode as String,
                actionBarTitleColorCode = actionBarTitleColorCode as String,
                actionBarIconColorCode = actionBarIconColorCode as String,
                actionBarTabTextColorCode = actionBarTabTextColorCode as String,
                actionBarDividerColorCode = actionBarDividerColorCode as String,
                commentBackgroundColorCode = commentBackgroundColorCode as String,
                commentTextColorCode = commentTextColorCode as String,
                commentQuoteColorCode = commentQuoteColorCode as String,
                commentLinkColorCode = commentLinkColorCode as String,
                commentReferenceColorCode = commentReferenceColorCode as String,
                commentTeaserHiddenColorCode = commentTeaserHiddenColorCode as String,
                commentTeaserShownColorCode = commentTeaserShownColorCode as String)
        } else {
            // Example: if only accent is missing, mask0 is 0xfff00002, so this branch runs with
            // bit 1 set. The lookup asks for twenty String parameters, an int mask and the marker
            // type, which is the signature Kotlin gives a constructor that has default arguments.
            // If ColorThemeEntry declared no defaults, getDeclaredConstructor would throw
            // NoSuchMethodException.
            @Suppress("DEPRECATION")
            val localConstructor: Constructor<ColorThemeEntry> = this.constructorRef ?:
                ColorThemeEntry::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                // Stores the constructor for later calls, so the reflective lookup normally
                // happens once per adapter.
                this.constructorRef = it
            }
            // Absent properties are passed as null. For each bit still set in mask0 whose
            // parameter declares a default, the constructor ignores the passed value and uses that
            // default. The trailing null fills the marker parameter. Any exception thrown inside
            // the constructor arrives wrapped in InvocationTargetException.
            localConstructor.newInstance(name, accentColorCode, backgroundColorCode, componentBackgroundColorCode,
                actionableComponentColorCode, insightComponentColorCode, dividerColorCode, actionBarAccentColorCode,
                actionBarBackgroundColorCode, actionBarTitleColorCode, actionBarIconColorCode,
                actionBarTabTextColorCode, actionBarDividerColorCode, commentBackgroundColorCode,
                commentTextColorCode, commentQuoteColorCode, commentLinkColorCode, commentReferenceColorCode,
                commentTeaserHiddenColorCode, commentTeaserShownColorCode, mask0, null)
        }
    }

    /**
     * Writes all twenty keys every time, in the same order as options, so output read back through
     * fromJson takes the direct-constructor branch.
     */
    override fun toJson(writer: JsonWriter, value: ColorThemeEntry?) {
        // Null is refused here; callers that need to write null must use nullSafe(), which handles
        // the null before this method is reached.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Each key written here must match its string in options exactly; otherwise a round trip
        // would skip that key and fall back to the default-arguments path.
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("accent")
        stringAdapter.toJson(writer, value.accentColorCode)
        writer.name("background")
        stringAdapter.toJson(writer, value.backgroundColorCode)
        writer.name("componentBackground")
        stringAdapter.toJson(writer, value.componentBackgroundColorCode)
        writer.name("actionableComponent")
        stringAdapter.toJson(writer, value.actionableComponentColorCode)
        writer.name("insightComponent")
        stringAdapter.toJson(writer, value.insightComponentColorCode)
        writer.name("divider")
        stringAdapter.toJson(writer, value.dividerColorCode)
        writer.name("actionBarAccent")
        stringAdapter.toJson(writer, value.actionBarAccentColorCode)
        writer.name("actionBarBackground")
        stringAdapter.toJson(writer, value.actionBarBackgroundColorCode)
        writer.name("actionBarTitle")
        stringAdapter.toJson(writer, value.actionBarTitleColorCode)
        writer.name("actionBarIcon")
        stringAdapter.toJson(writer, value.actionBarIconColorCode)
        writer.name("actionBarTabText")
        stringAdapter.toJson(writer, value.actionBarTabTextColorCode)
        writer.name("actionBarDivider")
        stringAdapter.toJson(writer, value.actionBarDividerColorCode)
        writer.name("commentBackground")
        stringAdapter.toJson(writer, value.commentBackgroundColorCode)
        writer.name("commentText")
        stringAdapter.toJson(writer, value.commentTextColorCode)
        writer.name("commentQuote")
        stringAdapter.toJson(writer, value.commentQuoteColorCode)
        writer.name("commentLink")
        stringAdapter.toJson(writer, value.commentLinkColorCode)
        writer.name("commentReference")
        stringAdapter.toJson(writer, value.commentReferenceColorCode)
        writer.name("commentTeaserHidden")
        stringAdapter.toJson(writer, value.commentTeaserHiddenColorCode)
        writer.name("commentTeaserShown")
        stringAdapter.toJson(writer, value.commentTeaserShownColorCode)
        writer.endObject()
    }

    /**
     * 37 is the exact length of the result: 21 characters before the type name, 15 for
     * ColorThemeEntry and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString (37) {
        append("GeneratedJsonAdapter(").append("ColorThemeEntry").append(')') }
}
