/*
 * Reads and writes a FileMetadataEntry as a JSON object with the keys source, createdTime and
 * cardData, each value going through a Moshi adapter obtained once in the constructor. fromJson
 * gathers the fields into nullable locals while walking the object and builds the entry only after
 * endObject, so the key order in the input does not matter. An explicit JSON null and an absent
 * key both fail with a Moshi data exception naming the field. toJson writes all three keys in a
 * fixed order.
 */
package com.quamerel.fei.common.data.store

import com.quamerel.fei.common.helpers.Source
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FileMetadataEntryJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FileMetadataEntry>() {

  /**
   * selectName returns the position of a key in this list, so the when branches 0, 1 and 2 depend
   * on this exact order.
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
   * The capacity is the exact length: 21 characters of prefix, 17 for FileMetadataEntry and 1 for
   * the closing parenthesis.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("FileMetadataEntry").append(')')
    }

  override fun fromJson(reader: JsonReader): FileMetadataEntry {
    var source: Source? = null
    var createdTime: Long? = null
    var cardData: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unrecognised keys are skipped together with their values, so extra fields in stored
          // JSON are ignored.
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
    reader.endObject()
    return FileMetadataEntry(
        source = source ?: throw Util.missingProperty("source", "source", reader),
        createdTime = createdTime ?: throw Util.missingProperty("createdTime", "createdTime",
            reader),
        cardData = cardData ?: throw Util.missingProperty("cardData", "cardData", reader)
    )
  }

  override fun toJson(writer: JsonWriter, `value`: FileMetadataEntry?) {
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
