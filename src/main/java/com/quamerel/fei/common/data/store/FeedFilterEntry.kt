package com.quamerel.fei.common.data.store

import com.quamerel.fei.common.helpers.Source
import com.squareup.moshi.JsonClass
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

/**
 * A user's feed filter as FilterSettingsPage saves it. patternString holds search patterns
 * separated by commas or new lines, and applicableBoards the board ids as a list's toString(),
 * e.g. "[a, g]".
 */
@JsonClass(generateAdapter = true)
class FeedFilterEntry(
    val createdTime: Long,
    val name: String,
    val isEnabled: Boolean,
    val source: Source,
    val feedFilterAction: FeedFilterAction,
    val patternString: String,
    val regexString: String,
    val isAppliedToTitle: Boolean,
    val isAppliedToComment: Boolean,
    val isAppliedToFilename: Boolean,
    val isAppliedToTripcode: Boolean,
    val isAppliedToName: Boolean,
    val isAppliedToFlagCode: Boolean,
    val isAppliedToImageHash: Boolean,
    val affectsThreadFeed: Boolean,
    val affectsCommendFeed: Boolean,
    val affectsArchiveFeed: Boolean,
    val applicableBoards: String,
    val pinToTop: Boolean
) {
    val patterns: List<String> = patternString.split(',', '\n').map { it.trim() }.filter { it.isNotEmpty() }

    /**
     * Null when the regex is blank or does not compile, so a broken regex never matches.
     */
    val regex: Pattern? = regexString.takeIf { it.isNotBlank() }?.let {
        try {
            Pattern.compile(it)
        } catch (e: PatternSyntaxException) {
            null
        }
    }

    val applicableBoardSet: Set<String> = applicableBoards.removePrefix("[").removeSuffix("]")
        .split(',').map { it.trim() }.filter { it.isNotEmpty() }.toSet()
}
