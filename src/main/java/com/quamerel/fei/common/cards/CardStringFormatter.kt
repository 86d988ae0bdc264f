/*
 * Turns Card fields, file sizes, timestamps and thread-tracking counts into plain strings and
 * styled SpannableStrings for card headers. Most getters return null when the source field is
 * null, so a caller can drop that piece. Relative ages come from getTimeAgo and absolute times
 * from the shared headlineTimeFormat. Reply-state text picks, in order, a count from the latest
 * thread fetch, an unread count from a TrackedThreadEntry or a stored impression, and a seen
 * message. Emphasis uses colorTheme.accent with bold or underline spans over the whole text or a
 * slice of it.
 */
package com.quamerel.fei.common.cards

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.store.colorTheme
import com.quamerel.fei.common.data.store.impressionStore
import com.quamerel.fei.common.data.store.isAuthored
import com.quamerel.fei.common.data.store.TrackedThreadEntry
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.records.Card
import com.quamerel.fei.common.records.MediaFile
import com.quamerel.fei.common.records.PageContext
import com.quamerel.fei.common.services.getThreadFetchUpdateData
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.max

/**
 * Durations in seconds; getTimeAgo compares the elapsed seconds against these as thresholds.
 */
private val TIME_SECOND_IN_DAY = 60 * 60 * 24
private val TIME_SECOND_IN_HOUR = 60 * 60
private val TIME_SECOND_IN_MINUTE = 60
private val TIME_SECOND_IN_YEAR = 60 * 60 * 24 * 365
private val TIME_HOUR_IN_DAY = 24
private val TIME_DAY_IN_YEAR = 365
private val TIME_MINUTE_IN_HOUR = 60
/**
 * Binary (1024-based) byte thresholds. 1024 * 1024 fits in Int before the final Long factor widens
 * the product.
 */
private val FILE_GB_SIZE = 1024 * 1024 * 1024.toLong()
private val FILE_MB_SIZE = 1024 * 1024.toLong()
private val FILE_KB_SIZE = 1024.toLong()

/**
 * Shared by every getTime(activity, Long) call, and being a var, reassigning it changes all later
 * absolute times.
 */
var headlineTimeFormat = SimpleDateFormat("MM/dd/yy HH:mm", Locale.getDefault())

/**
 * A boardId of "g" gives "/g/".
 */
fun getBoard(card: Card): String? = card.boardId?.let { "/$it/" }

/**
 * Card.time holds seconds; it is scaled to milliseconds for getTime.
 */
fun getTime(activity: Activity, card: Card): String? = card.time?.let { getTime(activity, it * 1000L) }

fun getCommentId(activity: Activity, card: Card): SpannableString? =
    card.commentId?.let {
        // The author's own comment gets " (YOU)" appended and the whole text, id included, in
        // bold.
        if (isAuthored(card)) SpannableString("$it (YOU)").apply { setSpan(StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }
        else SpannableString(it)
    }

/**
 * Relative age followed by the absolute date and time in parentheses.
 */
fun getTime(activity: Activity, time: Long) = getTimeAgo(activity, time).plus(" (${headlineTimeFormat.format(time)})")

fun getTimeAgo(activity: Activity, card: Card): String? = card.time?.let { getTimeAgo(activity, it * 1000L) }

fun getTimeAgo(activity: Activity, time: Long): String {
    // Both instants are truncated to whole seconds before subtracting; a time in the future gives
    // a negative value, which lands in the seconds branch.
    val timeSeconds = System.currentTimeMillis() / 1000L - time / 1000L
    return when {
        // Each branch divides by its unit and truncates, so 7,200 s is not below 3,600 but is
        // below 86,400 and gives 7200 / 3600 = 2 with the hour suffix. A year is taken as 365
        // days.
        timeSeconds < TIME_SECOND_IN_MINUTE -> timeSeconds.toString().plus(activity.getString(R.string.time_suffix_second))
        timeSeconds < TIME_SECOND_IN_HOUR -> (timeSeconds / TIME_SECOND_IN_MINUTE).toString().plus(activity.getString(R.string.time_suffix_minute))
        timeSeconds < TIME_SECOND_IN_DAY -> (timeSeconds / TIME_SECOND_IN_HOUR).toString().plus(activity.getString(R.string.time_suffix_hour))
        timeSeconds < TIME_SECOND_IN_YEAR -> (timeSeconds / TIME_SECOND_IN_DAY).toString().plus(activity.getString(R.string.time_suffix_day))
        else -> (timeSeconds / TIME_SECOND_IN_YEAR).toString().plus(activity.getString(R.string.time_suffix_year))
    }
}

/**
 * Below 1 MB it shows whole bytes or KB. From there it shows MB cut to two decimals, with no GB
 * step: 1,572,864 bytes gives 1.5, times 100 is 150, and 150 / 100 prints "1.5".
 */
fun getAggregatedFileSize(activity: Activity, size: Long): String {
    return when {
        size < FILE_KB_SIZE -> size.toString().plus(activity.getString(R.string.file_size_suffix_b))
        size < FILE_MB_SIZE -> (size / FILE_KB_SIZE).toString().plus(activity.getString(R.string.file_size_suffix_kb))
        else -> (
                ((size.toDouble() / FILE_MB_SIZE * 100).toInt())
                        .div(100F)
                ).toString().plus(activity.getString(R.string.file_size_suffix_mb))
    }
}

fun getImageSize(activity: Activity, file: MediaFile): String = getImageSize(activity, file.size)
fun getImageSize(activity: Activity, file: File): String = getImageSize(activity, file.length())

fun getImageSize(activity: Activity, card: Card): String? = card.imageSize?.let { getImageSize(activity, it) }

/**
 * Unlike getAggregatedFileSize, every unit is truncated to a whole number, so 1,572,864 bytes
 * shows as 1 MB.
 */
private fun getImageSize(activity: Activity, size: Long) = when {
    size < FILE_KB_SIZE -> size.toString().plus(activity.getString(R.string.file_size_suffix_b))
    size < FILE_MB_SIZE -> (size / FILE_KB_SIZE).toString().plus(activity.getString(R.string.file_size_suffix_kb))
    size < FILE_GB_SIZE -> (size / FILE_MB_SIZE).toString().plus(activity.getString(R.string.file_size_suffix_mb))
    else -> (size / FILE_GB_SIZE).toString().plus(activity.getString(R.string.file_size_suffix_gb))
}

fun getCommentReplyCount(activity: Activity, card: Card): String? = card.commentReplyCount?.let { "$it ${activity.getString(R.string.comment_reply_count)}" }
fun getImageReplyCount(activity: Activity, card: Card): String? = card.imageReplyCount?.let { "$it ${activity.getString(R.string.comment_image_count)}" }


/**
 * Only list pages without a threadId get history text. FEED goes through the impression store,
 * BOOKMARK and POSTS pass the tracked entry, and every other case returns null.
 */
fun getHistoryInfoString(activity: BaseActivity, pageContext: PageContext, card: Card, trackedThreadEntry: TrackedThreadEntry?): SpannableString? {
    if (pageContext.pageType == PageType.FEED && pageContext.threadId == null) {
        return getHistoryInfo(activity, pageContext, card)
    }
    if ((pageContext.pageType == PageType.BOOKMARK || pageContext.pageType == PageType.POSTS) && pageContext.threadId == null) {
        return getHistoryInfo(activity, pageContext, card, trackedThreadEntry)
    }
    return null
}

fun getHistoryInfo(activity: BaseActivity, pageContext: PageContext, card: Card, trackedThreadEntry: TrackedThreadEntry? = null): SpannableString? {
    // For a tracked thread, a positive count for this card's urn from the latest fetch wins and is
    // shown as recent.
    if (trackedThreadEntry != null) {
        getThreadFetchUpdateData(pageContext.pageType)
            ?.newReplyCountMap
            ?.get(card.urn)
            ?.toInt()
            ?.let { newCommentCount -> if (newCommentCount > 0) return getNewCommentCount(activity, newCommentCount.toLong()) }
        // Otherwise unread is total replies minus replies last viewed: 12 - 9 = 3 shows the
        // accented "new" count, while 0 or a negative value shows the seen message.
        val unreadCount = (card.commentReplyCount ?: 0) - trackedThreadEntry.lastViewedCommentCount
        return if (unreadCount > 0) getUnseenCommentCount(activity, unreadCount) else getSeenMessage(activity)
    } else {
        // Untracked cards use the stored impression. With no store or no impression, control
        // reaches the final null.
        impressionStore?.getImpression(card)?.let {
            val unreadCount = (card.commentReplyCount ?: 0) - (it.lastInvokedCommentReplyCount ?: 0)
            return if (unreadCount > 0) getUnseenCommentCount(activity, unreadCount) else getSeenMessage(activity)
        }
    }

    return null
}

/**
 * Styled like getUnseenCommentCount, accent and bold over the whole text; only the string resource
 * differs.
 */
private fun getNewCommentCount(activity: BaseActivity, newCommentCount: Long) =
    SpannableString("$newCommentCount ${activity.getString(R.string.comment_reply_count_recent)}").apply {
        setSpan(ForegroundColorSpan(colorTheme.accent), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        setSpan(StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

private fun getUnseenCommentCount(activity: BaseActivity, newCommentCount: Long) =
    SpannableString("$newCommentCount ${activity.getString(R.string.comment_reply_count_new)}").apply {
        setSpan(ForegroundColorSpan(colorTheme.accent), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        setSpan(StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

/**
 * Bold only, without the accent colour, so it reads quieter than the counts.
 */
private fun getSeenMessage(activity: BaseActivity) = SpannableString(activity.getString(R.string.comment_reply_seen)).apply {
    setSpan(StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
}

fun getNewMessage(activity: BaseActivity) = SpannableString(activity.getString(R.string.comment_reply_count_new)).apply {
    setSpan(ForegroundColorSpan(colorTheme.accent), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    setSpan(StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
}

/**
 * Locale.ROOT keeps the upper-casing independent of the device language.
 */
fun getImageExtension(card: Card): String? = card.imageExtension?.uppercase(Locale.ROOT)
fun getImageDimension(file: MediaFile) = getImageDimension(file.width, file.height)
fun getImageDimension(file: File) = BitmapFactory.Options().run {
    // Decoding only the bounds reads the image header without allocating pixels; BitmapFactory
    // reports -1 for width and height when it cannot decode the file.
    inJustDecodeBounds = true
    BitmapFactory.decodeFile(File(file.path).absolutePath, this)
    val height = outHeight
    val width = outWidth

    // A negative size means the decode failed, so null is returned instead of a "(-1 × -1)"
    // string.
    if (height >= 0 && width >= 0) {
        getImageDimension(width.toLong(), height.toLong())
    } else {
        null
    }
}

fun getAuthoredMarker(card: Card): SpannableString? {
    val authorId = card.authorId
    val commentPos = card.authorCommentPosition
    val totalComments = card.authorCommentCount
    if (authorId != null && commentPos != null && totalComments != null) {
        // The colour comes from the id's hash with alpha forced opaque, so one id always gets the
        // same colour.
        val authorColor = authorId.hashCode() or 0xFF000000.toInt()
        // Dark tag colours get white text, light ones black text
        val lumi = Color.red(authorColor) + Color.green(authorColor) + Color.blue(authorColor)
        // The channel sum ranges from 0 to 765 and the cutoff is 384: RGB (200, 100, 50) sums to
        // 350 and gets white text.
        val textColor = if (lumi < 256 * 3 / 2) {
            0xffffffff.toInt()
        } else {
            0xff000000.toInt()
        }
        // Gives for example " 3/7 "; getTag pads one more space on each side.
        val tag = " $commentPos/$totalComments "
        return getTag(tag, authorColor, textColor)
    }
    return null
}


fun getAuthoredIdText(card: Card): String? {
    val authorId = card.authorId ?: return null
    // A tripcode shows as "##" plus the code; " (OP)" is added when the author matches opAuthorId.
    val tripcode = card.tripcode?.let { "##$it" } ?: ""
    return if (authorId == card.opAuthorId) "$authorId$tripcode (OP)" else "$authorId$tripcode"
}

fun getImageDimension(card: Card) = card.imageWidth?.let({ w ->
    card.imageHeight?.let({ h ->
        getImageDimension(w, h)
    })
})

/**
 * Renders as "(1920 × 1080)" using the multiplication sign.
 */
private fun getImageDimension(w: Long, h: Long) = "($w \u00D7 $h)"

fun getImageFilename(file: File) = file.name
/**
 * Returns null unless both the name and the extension are present.
 */
fun getImageFilename(card: Card) = card.imageFilename?.let({ filename ->
    card.imageExtension?.let({ ext ->
        "$filename.$ext"
    })
})

fun getBookmarkNoUpdate(): String? = "Not Tracked"

/**
 * Builds accented, underlined reference-count text for a tracked thread. Unseen replies are
 * clamped at zero, and the recent count comes from the latest fetch for this card's urn.
 */
fun getReferenceReplyCountBookmark(activity: BaseActivity, pageContext: PageContext, card: Card, trackedThreadEntry: TrackedThreadEntry): SpannableString? {
    val replyCount = trackedThreadEntry.currentReplyCount
    val unseenCount = max(trackedThreadEntry.currentReplyCount - trackedThreadEntry.lastViewedReplyCount, 0)
    val updateCount = getThreadFetchUpdateData(pageContext.pageType)?.newReplyCountMap?.get(card.urn)?.toInt() ?: 0

    // Zero or fewer replies return null before any styling.
    var replyText = when {
        replyCount > 1 -> "$replyCount ${activity.getString(R.string.reference_counts)}"
        replyCount == 1L -> "1 ${activity.getString(R.string.reference_count)}"
        else -> null
    } ?: return null

    // With 10 replies, 4 unseen and 2 recent the text ends "(4 New, 2 Recent)". If recent is 5, so
    // at least the 4 unseen, it ends "(5 Recent)" alone.
    replyText = when {
        updateCount > 0 && updateCount >= unseenCount -> "$replyText ($updateCount Recent)"
        updateCount > 0 && updateCount < unseenCount -> "$replyText ($unseenCount New, $updateCount Recent)"
        unseenCount > 0 -> "$replyText ($unseenCount New)"
        else -> replyText
    }

    val result = SpannableString(replyText)
    result.setSpan(ForegroundColorSpan(colorTheme.accent), 0, result.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    result.setSpan(UnderlineSpan(), 0, result.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    // The bold span runs from just after '(' or ',' to just before the closing ')', so only the
    // recent part, or "Recent" with its count, is bolded.
    if (updateCount > 0 && updateCount >= unseenCount) {
        val startIndex = result.indexOf('(')
        result.setSpan(StyleSpan(Typeface.BOLD), startIndex + 1, result.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    } else if (updateCount > 0 && updateCount < unseenCount) {
        val startIndex = result.indexOf(',')
        result.setSpan(StyleSpan(Typeface.BOLD), startIndex + 1, result.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return result
}

/**
 * Same singular and plural rule as the bookmark variant, but plain and without unseen or recent
 * counts.
 */
fun getReferenceReplyCount(activity: Activity, replyCount: Long): String? = when {
    replyCount > 1 -> "$replyCount ${activity.getString(R.string.reference_counts)}"
    replyCount == 1L -> "1 ${activity.getString(R.string.reference_count)}"
    else -> null
}


/**
 * Pads the text with a space on each side. The default colours are an accent background with
 * componentBackground text.
 */
fun getTag(
    text: String,
    backgroundColor: Int = colorTheme.accent,
    textColor: Int = colorTheme.componentBackground
) = SpannableString(" $text ").apply {
    setSpan(
        CoolBackgroundColorSpan(backgroundColor, textColor, 10f),
        0, length,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
}

fun getFlagIcon(baseActivity: BaseActivity, drawable: Drawable, flagCode: String?): SpannableString {
    val height = baseActivity.resources.getDimension(R.dimen.four_chan_flag_height).toInt()
    drawable.setBounds(0, 0, baseActivity.resources.getDimension(R.dimen.four_chan_flag_width).toInt(), height)
    // The ImageSpan replaces only the first character. With a code, the two leading spaces leave
    // one space between icon and code; without one, a single space carries the icon.
    val str = flagCode?.let { SpannableString("  $it") } ?: SpannableString(" ")
    str.setSpan(ImageSpan(drawable), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    return str
}

/**
 * The "/board/" prefix is added only on HISTORY, BOOKMARK, POSTS and POPULAR pages.
 */
fun getBoardTag(pageContext: PageContext, card: Card): String? {
    if (pageContext.pageType == PageType.HISTORY ||
        pageContext.pageType == PageType.BOOKMARK ||
        pageContext.pageType == PageType.POSTS ||
        pageContext.pageType == PageType.POPULAR
    ) {
        return getBoard(card)
    }

    return null
}

fun getFlag(activity: BaseActivity, card: Card, flagIcon: Drawable? = null): SpannableString? {
    // getFlagIcon returns non-null, so whenever an icon is passed the icon form is returned. The
    // text fallback is reached only without an icon.
    flagIcon?.let {
        getFlagIcon(activity, flagIcon, card.countryCode ?: card.alternativeCountryCode ?: card.boardFlag)?.let({ return it })
    }
    // Country code is preferred, then the alternative code, then the board flag, followed by a
    // trailing space.
    return (card.countryCode ?: card.alternativeCountryCode ?: card.boardFlag)?.let { SpannableString("$it ") }
}
