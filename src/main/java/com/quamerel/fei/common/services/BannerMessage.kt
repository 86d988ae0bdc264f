/*
 * A single line of banner text that the remote config carries.
 */
package com.quamerel.fei.common.services

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class BannerMessage(val text: String)
