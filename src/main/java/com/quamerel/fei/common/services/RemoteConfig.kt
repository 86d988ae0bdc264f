package com.quamerel.fei.common.services

import com.squareup.moshi.JsonClass

/**
 * Messages the app shows from the remote config; every part is optional, so "{}" (the stored
 * default) reads as an empty config. Moshi finds RemoteConfigJsonAdapter by naming convention.
 */
@JsonClass(generateAdapter = true)
class RemoteConfig(
    val message: RemoteMessage? = null,
    val sideMenuMessage: BannerMessage? = null,
    val aboutMessage: BannerMessage? = null,
    val contactMessage: BannerMessage? = null,
)
