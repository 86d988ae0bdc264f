/*
 * Moshi adapter that turns BlockedThreadEntry into and out of a JSON object with keys source,
 * createdTime and isSticky. fromJson reads the keys in any order and skips unknown ones.
 * createdTime is required, while an absent source or isSticky is filled in through the Kotlin
 * default-arguments constructor. toJson writes all three keys in a fixed order.
 */
package com.quamerel.fei.common.data.store

import com.quamerel.fei.common.helpers.Source
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BlockedThreadEntryJsonAdapter(moshi: Moshi) : JsonAdapter<BlockedThreadEntry>() {
    private val options: JsonReader.Options = JsonReader.Options.of("source", "createdTime",
	    "isSticky")

    private val sourceAdapter: JsonAdapter<Source> = moshi.adapter(Source::class.java,
	    emptySet(), "source")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
	    emptySet(), "createdTime")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
	    emptySet(), "isSticky")

    @Volatile
    private var constructorRef: Constructor<BlockedThreadEntry>? = null

    override fun fromJson(reader: JsonReader): BlockedThreadEntry {
	var isSticky: Boolean = false
	// Each defaulted parameter owns the bit of its position, source bit 0 (value 1) and isSticky
	// bit 2 (value 4); reading a key clears its bit.
	var mask0 = -1
	var source: Source? = null
	var createdTime: Long? = null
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
		    isSticky = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isSticky",
			    "isSticky", reader)
		    mask0 = mask0 and 4.inv()
		}
		-1 -> {
		    // Unknown name, skip it.
		    reader.skipName()
		    reader.skipValue()
		}
	    }
	}
	reader.endObject()
	// -1 with the values 1 and 4 cleared is -6, so both defaulted keys were read. For example,
	// JSON with only source and createdTime leaves mask0 at -2 and takes the else branch.
	if (mask0 == -6) {
	    // All parameters present
	    return BlockedThreadEntry(
		    source = source as Source,
		    createdTime = createdTime ?: throw Util.missingProperty("createdTime",
			    "createdTime", reader),
		    isSticky = isSticky
	    )
	} else {
	    // Bits still set in mask0 tell the constructor to ignore the passed source or isSticky and
	    // use their defaults; the trailing null fills the marker parameter.
	    @Suppress("UNCHECKED_CAST")
	    val localConstructor = this.constructorRef ?:
	    BlockedThreadEntry::class.java.getDeclaredConstructor(Source::class.java,
		    Long::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
		    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
		this.constructorRef = it
	    }
	    return localConstructor.newInstance(
		    source, createdTime ?: throw Util.missingProperty("createdTime", "createdTime",
			    reader), isSticky, mask0, null)
	}
    }

    override fun toJson(writer: JsonWriter, value_: BlockedThreadEntry?) {
	if (value_ == null) {
	    throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
	}
	writer.beginObject()
	writer.name("source")
	sourceAdapter.toJson(writer, value_.source)
	writer.name("createdTime")
	longAdapter.toJson(writer, value_.createdTime)
	writer.name("isSticky")
	booleanAdapter.toJson(writer, value_.isSticky)
	writer.endObject()
    }

    /**
     * Capacity 40 is the exact length of "GeneratedJsonAdapter(BlockedThreadEntry)".
     */
    override fun toString(): String = buildString(40) {
	append("GeneratedJsonAdapter(").append("BlockedThreadEntry").append(')')
    }
}
