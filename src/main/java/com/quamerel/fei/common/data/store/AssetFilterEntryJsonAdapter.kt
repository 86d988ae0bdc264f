/*
 * Moshi adapter that turns AssetFilterEntry into and out of a JSON object with keys source,
 * createdTime and directoryPath. fromJson reads the keys in any order and skips unknown ones. It
 * builds the entry directly, or through the Kotlin default-arguments constructor when source is
 * absent. toJson writes the three keys in a fixed order.
 */
package com.quamerel.fei.common.data.store

import com.quamerel.fei.common.helpers.Source
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AssetFilterEntryJsonAdapter(moshi: Moshi) : JsonAdapter<AssetFilterEntry>() {
    private val options: JsonReader.Options = JsonReader.Options.of("source", "createdTime",
	    "directoryPath")

    private val sourceAdapter: JsonAdapter<Source> = moshi.adapter(Source::class.java,
	    emptySet(), "source")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
	    emptySet(), "createdTime")

    private val nullableStringAdapter: JsonAdapter<String?> =
	    moshi.adapter(String::class.java, emptySet(), "directoryPath")

    @Volatile
    private var constructorRef: Constructor<AssetFilterEntry>? = null

    override fun fromJson(reader: JsonReader): AssetFilterEntry {
	// Bit 0 stays set until source is read; only defaulted parameters get a bit, so createdTime
	// and directoryPath are not tracked here.
	var mask0 = -1
	var source: Source? = null
	var createdTime: Long? = null
	var directoryPath: String? = null
	reader.beginObject()
	while (reader.hasNext()) {
	    when (reader.selectName(options)) {
		0 -> {
		    source = sourceAdapter.fromJson(reader) ?: throw Util.unexpectedNull("source",
			    "source", reader)
		    mask0 = mask0 and 1.inv()
		}
		1 -> {
		    createdTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
			    "createdTime", "createdTime", reader)
		}
		2 -> {
		    // An absent key and an explicit JSON null both leave directoryPath null.
		    directoryPath = nullableStringAdapter.fromJson(reader)
		}
		-1 -> {
		    // Unknown name, skip it.
		    reader.skipName()
		    reader.skipValue()
		}
	    }
	}
	reader.endObject()
	// -1 with bit 0 cleared is -2, so this branch means source was read.
	if (mask0 == -2) {
	    // All parameters present
	    return AssetFilterEntry(
		    source = source as Source,
		    createdTime = createdTime ?: throw Util.missingProperty("createdTime",
			    "createdTime", reader),
		    directoryPath = directoryPath
	    )
	} else {
	    // With bit 0 still set in mask0, the constructor ignores the null source and substitutes
	    // Source.FOUR_CHAN; the trailing null fills the marker parameter.
	    @Suppress("UNCHECKED_CAST")
	    val localConstructor = this.constructorRef ?:
	    AssetFilterEntry::class.java.getDeclaredConstructor(Source::class.java,
		    Long::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
		    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
	    return localConstructor.newInstance(
		    source, createdTime ?: throw Util.missingProperty("createdTime", "createdTime",
			    reader), directoryPath, mask0, null)
	}
    }

    override fun toJson(writer: JsonWriter, value_: AssetFilterEntry?) {
	if (value_ == null) {
	    throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
	}
	writer.beginObject()
	writer.name("source")
	sourceAdapter.toJson(writer, value_.source)
	writer.name("createdTime")
	longAdapter.toJson(writer, value_.createdTime)
	writer.name("directoryPath")
	nullableStringAdapter.toJson(writer, value_.directoryPath)
	writer.endObject()
    }

    /**
     * Capacity 38 is the exact length of "GeneratedJsonAdapter(AssetFilterEntry)".
     */
    override fun toString(): String = buildString(38) {
	append("GeneratedJsonAdapter(").append("AssetFilterEntry").append(')')
    }
}
