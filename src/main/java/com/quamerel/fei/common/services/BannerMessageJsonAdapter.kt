/*
 * Converts a BannerMessage to and from a JSON object whose one field is "text". Reading requires a
 * non-null string under that name and skips any other names. Writing emits only that field,
 * through a String adapter obtained from the given Moshi instance.
 */
package com.quamerel.fei.common.services

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BannerMessageJsonAdapter(moshi: Moshi) : JsonAdapter<BannerMessage>() {
  /**
   * selectName returns 0 for "text" and -1 for any name not listed here.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("text")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "text")

  public override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("BannerMessage").append(')') }

  public override fun fromJson(reader: JsonReader): BannerMessage {
    var text: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for text fails at once rather than leaving text unset.
        0 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If the object never contained text, construction fails with a missing-property error.
    return BannerMessage(
        text = text ?: throw Util.missingProperty("text", "text", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: BannerMessage?) {
    // A bare null is rejected; nullable values must be written through nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.endObject()
  }
}
