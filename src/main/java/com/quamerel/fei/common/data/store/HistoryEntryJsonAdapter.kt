/*
 * Converts a HistoryEntry to and from a JSON object with the keys source, createdTime and
 * cardData, delegating each value to its own Moshi adapter. Reading stores each recognised field
 * in a local as it appears and constructs the entry once the object is closed, so fields may
 * arrive in any order. A null value for a known key fails immediately, while a missing key fails
 * only at construction time. Writing always emits the same three keys in the same order.
 */
package com.quamerel.fei.common.data.store

import com.quamerel.fei.common.helpers.Source
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class HistoryEntryJsonAdapter(
  moshi: Moshi
) : JsonAdapter<HistoryEntry>() {

  /**
   * The branch numbers in fromJson are positions in this list, so reordering these names changes
   * which adapter reads which key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("source", "createdTime",
      "cardData")

  private val sourceAdapter: JsonAdapter<Source> = moshi.adapter(Source::class.java, emptySet(),
      "source")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "createdTime")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "cardData")

  /**
   * 34 is the exact result length: 21 for the prefix, 12 for HistoryEntry and 1 for the
   * parenthesis.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("HistoryEntry").append(')')
    }

  override fun fromJson(reader: JsonReader): HistoryEntry {
    var source: Source? = null
    var createdTime: Long? = null
    var cardData: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // A key that is not in options is dropped along with its value rather than causing an
          // error.
          reader.skipName()
          reader.skipValue()
        }
        0 -> source = sourceAdapter.fromJson(reader) ?: throw Util.unexpectedNull("source",
            "source", reader)
        1 -> createdTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdTime",
            "createdTime", reader)
        2 -> cardData = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cardData",
            "cardData", reader)
      }
    }
    // Required fields are checked only after the whole object has been consumed, so a missing key
    // is reported at the end of the object.
    reader.endObject()
    return HistoryEntry(
        source = source ?: throw Util.missingProperty("source", "source", reader),
        createdTime = createdTime ?: throw Util.missingProperty("createdTime", "createdTime",
            reader),
        cardData = cardData ?: throw Util.missingProperty("cardData", "cardData", reader)
    )
  }

  override fun toJson(writer: JsonWriter, `value`: HistoryEntry?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("source")
    sourceAdapter.toJson(writer, value.source)
    writer.name("createdTime")
    longAdapter.toJson(writer, value.createdTime)
    writer.name("cardData")
    stringAdapter.toJson(writer, value.cardData)
    writer.endObject()
  }
}
