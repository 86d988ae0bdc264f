/*
 * Turns RemoteConfig to and from a JSON object with four optional members. fromJson reads the
 * object once. It matches each name to an index in the options table and passes the value to the
 * adapter for that member. If a name appears twice, the later value wins. toJson writes the four
 * names in a fixed order. Each value goes through the same member adapter that reads it.
 */
package com.quamerel.fei.common.services

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class RemoteConfigJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteConfig>() {
  /**
   * The position of each name here is its branch number in fromJson's when, so the two orders must
   * match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("message", "sideMenuMessage",
      "aboutMessage", "contactMessage")

  /**
   * The last argument names the member for Moshi's error messages.
   */
  private val nullableRemoteMessageAdapter: JsonAdapter<RemoteMessage?> =
      moshi.adapter(RemoteMessage::class.java, emptySet(), "message")

  /**
   * The three banner members share one adapter because they share one type. The name given is only
   * the first of them.
   */
  private val nullableBannerMessageAdapter: JsonAdapter<BannerMessage?> =
      moshi.adapter(BannerMessage::class.java, emptySet(), "sideMenuMessage")

  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("RemoteConfig").append(')') }

  /**
   * Every member starts as null, so a missing key stays null. For example, "{}" yields a config
   * with nothing set.
   */
  public override fun fromJson(reader: JsonReader): RemoteConfig {
    var message: RemoteMessage? = null
    var sideMenuMessage: BannerMessage? = null
    var aboutMessage: BannerMessage? = null
    var contactMessage: BannerMessage? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Every key is optional and may be null; unknown keys are skipped.
      when (reader.selectName(options)) {
        0 -> message = nullableRemoteMessageAdapter.fromJson(reader)
        1 -> sideMenuMessage = nullableBannerMessageAdapter.fromJson(reader)
        2 -> aboutMessage = nullableBannerMessageAdapter.fromJson(reader)
        3 -> contactMessage = nullableBannerMessageAdapter.fromJson(reader)
        -1 -> {
          // selectName gave -1 without consuming the name, so the name and then its whole value
          // are skipped.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RemoteConfig(
        message = message,
        sideMenuMessage = sideMenuMessage,
        aboutMessage = aboutMessage,
        contactMessage = contactMessage
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteConfig?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Names go out in declaration order, each followed by its value from the member adapter.
    writer.beginObject()
    writer.name("message")
    nullableRemoteMessageAdapter.toJson(writer, value_.message)
    writer.name("sideMenuMessage")
    nullableBannerMessageAdapter.toJson(writer, value_.sideMenuMessage)
    writer.name("aboutMessage")
    nullableBannerMessageAdapter.toJson(writer, value_.aboutMessage)
    writer.name("contactMessage")
    nullableBannerMessageAdapter.toJson(writer, value_.contactMessage)
    writer.endObject()
  }
}
