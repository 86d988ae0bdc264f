package com.quamerel.fei.common.images

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.helpers.safeLet
import com.quamerel.fei.common.records.Card
import com.quamerel.fei.common.records.MediaAsset
import com.quamerel.fourchan.fourChanHosts
import java.util.Locale

/**
 * File kinds by extension; the board serves jpg/png images, gifs, and webm/mp4 videos.
 */
private val imageExtensions = setOf("jpg", "jpeg", "png", "webp", "bmp")
private val gifExtensions = setOf("gif")
private val videoExtensions = setOf("webm", "mp4")

private fun String?.isOneOf(extensions: Set<String>): Boolean =
    this?.removePrefix(".")?.lowercase(Locale.ROOT) in extensions

fun Card.isImage(): Boolean = imageExtension.isOneOf(imageExtensions)

fun Card.isGif(): Boolean = imageExtension.isOneOf(gifExtensions)

fun Card.isVideo(): Boolean = imageExtension.isOneOf(videoExtensions)

/**
 * A saved file knows its own extension; an asset built from a card falls back to the card's.
 */
private val MediaAsset.mediaExtension: String?
    get() = extension ?: card?.imageExtension

fun MediaAsset.isImage(): Boolean = mediaExtension.isOneOf(imageExtensions)

fun MediaAsset.isGif(): Boolean = mediaExtension.isOneOf(gifExtensions)

fun MediaAsset.isVideo(): Boolean = mediaExtension.isOneOf(videoExtensions)

/**
 * The board's small jpg preview of a card's file, "{media}/{board}/{imageId}s.jpg". Popular
 * cards know only the board and the image id, which is all this needs.
 */
fun getThumbnailUrl(card: Card, activity: BaseActivity): String? {
    if (card.source != Source.FOUR_CHAN) return null
    return safeLet(card.boardId, card.imageId) { boardId, imageId ->
        "${fourChanHosts(activity).media}/$boardId/${imageId}s.jpg"
    }
}
