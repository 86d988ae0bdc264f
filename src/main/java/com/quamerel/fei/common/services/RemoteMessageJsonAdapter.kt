/*
 * Turns RemoteMessage to and from a JSON object. fromJson fills six local holders while it walks
 * the object, then builds the message only after the object closes. A required member fails in two
 * different places. An explicit null throws unexpectedNull at once, and an absent key throws
 * missingProperty at the end. toJson writes all six names in declaration order, each through the
 * same adapter that reads it.
 */
package com.quamerel.fei.common.services

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteMessageJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteMessage>() {
  /**
   * This order fixes the indexes 0 to 5 that fromJson's when branches on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "isPersistent", "title",
      "message", "ctaButtonText", "ctaButtonURL")

  /**
   * id uses the primitive long adapter because the constructor takes a non-null Long.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "id")

  /**
   * The boxed Boolean type lets isPersistent keep null when its key is null.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isPersistent")

  /**
   * Shared by title and message, both required strings. The name given is only the first of them.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  /**
   * Shared by the two optional button fields.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "ctaButtonText")

  public override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("RemoteMessage").append(')') }

  public override fun fromJson(reader: JsonReader): RemoteMessage {
    // id starts as null even though its field is non-null, so a missing key can still be detected
    // after the loop.
    var id: Long? = null
    var isPersistent: Boolean? = null
    var title: String? = null
    var message: String? = null
    var ctaButtonText: String? = null
    var ctaButtonURL: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // id, title and message must be present and non-null; the others may be left out.
      when (reader.selectName(options)) {
        // Example: {"id":null} throws here at once, while {} never reaches this branch, and
        // missingProperty fires below instead.
        0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> isPersistent = nullableBooleanAdapter.fromJson(reader)
        2 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        3 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
            "message", reader)
        // Each button field is kept as read; nothing here checks that the two come together.
        4 -> ctaButtonText = nullableStringAdapter.fromJson(reader)
        5 -> ctaButtonURL = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // An unknown name and its value, however nested, are consumed, so the loop resumes at
          // the next key.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required values are checked in the order id, title, message, so when several are missing the
    // error names id.
    return RemoteMessage(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        isPersistent = isPersistent,
        title = title ?: throw Util.missingProperty("title", "title", reader),
        message = message ?: throw Util.missingProperty("message", "message", reader),
        ctaButtonText = ctaButtonText,
        ctaButtonURL = ctaButtonURL
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteMessage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("isPersistent")
    nullableBooleanAdapter.toJson(writer, value_.isPersistent)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.name("ctaButtonText")
    nullableStringAdapter.toJson(writer, value_.ctaButtonText)
    writer.name("ctaButtonURL")
    nullableStringAdapter.toJson(writer, value_.ctaButtonURL)
    writer.endObject()
  }
}
