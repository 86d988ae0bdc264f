package com.quamerel.fei.common.cards

import android.graphics.Color
import android.graphics.Typeface
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.text.util.Linkify
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.store.ColorThemeEntry
import com.quamerel.fei.common.data.store.getColorTheme
import com.quamerel.fei.common.data.store.isAuthored
import com.quamerel.fei.common.helpers.ClickableTextHandler
import com.quamerel.fei.common.helpers.safeLet
import com.quamerel.fei.common.helpers.searchTextOnWeb
import com.quamerel.fei.common.records.Card
import org.jsoup.Jsoup
import org.jsoup.nodes.Node

/**
 * Parses card comments into a [Spannable]
 *
 * @param activity [BaseActivity] activity used to search the title text on the web
 * @param card [Card] card the comment belongs to
 * @param highlightReferenceId String? comments with a reference to this ID will be bolded
 */
class CommentBuilder(
  private val activity: BaseActivity,
  private val card: Card,
  private val highlightReferenceId: String?
) {

  private var isTitleSearchEnabled = false

  /**
   *  True if teaser text is revealed instead of hidden
   */
  private var showTeaser = false

  private val colors: ColorThemeEntry = getColorTheme()

  /**
   * `Function1` called when a comment links to another comment on the same thread
   */
  private var focusHandler: (String) -> Unit = {}

  /**
   * `Function3` called when a comment links to a comment on a different thread
   */
  private var externalFocusHandler: (String, String?, String?) -> Unit = { _, _, _ -> }

  /**
   * `Function0` called when a user clicks a comment's teaser text
   */
  private var teaserHandler: () -> Unit = {}

  private val breakSpan = SpannableString(Html.fromHtml("<br>", Html.FROM_HTML_MODE_LEGACY).toString())

  /**
   * Perform optional focal setup on dynamic text links based on the current thread
   * by adding function handlers to perform:
   *
   * [focusHandler] - for any links that reference another post on this thread
   *
   * [externalFocusHandler] - for any links that link to a post on another thread
   * */
  fun setFocusHandler(focusHandler: (String) -> Unit): CommentBuilder {
    this.focusHandler = focusHandler
    return this
  }

  fun setFocusExternalHandler(handler: (String, String?, String?) -> Unit): CommentBuilder {
    externalFocusHandler = handler
    return this
  }

  /**
   * Add a handler to perform when a comment's teaser is clicked
   */
  fun setTeaserHandler(teaserHandler: () -> Unit): CommentBuilder {
    this.teaserHandler = teaserHandler
    return this
  }

  /**
   * Reveal teaser text instead of hiding it until clicked
   */
  fun setShowTeaser(showTeaser: Boolean): CommentBuilder {
    this.showTeaser = showTeaser
    return this
  }

  /**
   * If enabled, clicking the title will search for text online
   */
  fun isTitleSearchEnabled(isTitleSearchEnabled: Boolean): CommentBuilder {
    this.isTitleSearchEnabled = isTitleSearchEnabled
    return this
  }

  /**
   * Build the finished comment
   */
  fun build(): SpannableStringBuilder {
    try {
      val comment = SpannableStringBuilder()

      val title = getTitleString()
      title?.let { comment.append(title) }

      val commentString = card.comment
      commentString?.let {
        // `<wbr>` is stripped before parsing so "foo<wbr>bar" stays one text node. Otherwise
        // `appendPart` would insert a space and render "foo bar".
        // Pretty printing would put line breaks into the serialized HTML that the tag prefixes
        // and the fortune pattern are matched against.
        val document = Jsoup.parse(it.replace(TAG_PREFIX_WBR, ""))
        document.outputSettings().prettyPrint(false)
        val body = document.body()

        // Only the body's direct children are walked. Markup nested inside each child is kept in
        // that node's serialized HTML and handled by its formatter.
        val parts = body.childNodes().map {
          parseNode(it)
        }
        parts.forEach { appendPart(comment, it) }
      }

      // Runs after all spans are set, so plain web URLs anywhere in the title or comment become
      // links too.
      Linkify.addLinks(comment, Linkify.WEB_URLS)

      return comment
    } catch (e: Exception) {
      val comment = SpannableStringBuilder()
      val string = SpannableString("Failed to parse comment")
      comment.append(string)
      return comment
    }
  }

  private fun getTitleString(): SpannableString? {
    // The title is always bold. It is clickable, link-coloured and underlined only when title
    // search is enabled.
    var title = card.title?.let {
      val string = SpannableString(Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY).toString())

      if (isTitleSearchEnabled) {
        string.setSpan(
          ClickableTextHandler { activity.searchTextOnWeb(string.toString()) },
          0,
          string.length,
          SPAN_EXCLUSIVE_EXCLUSIVE
        )

        string.setSpan(
          ForegroundColorSpan(colors.commentLink),
          0,
          string.length,
          SPAN_EXCLUSIVE_EXCLUSIVE
        )

        string.setSpan(
          UnderlineSpan(),
          0,
          string.length,
          SPAN_EXCLUSIVE_EXCLUSIVE
        )
      }

      string.setSpan(StyleSpan(Typeface.BOLD), 0, string.length, SPAN_EXCLUSIVE_EXCLUSIVE)
      string
    }

    // The newline is added only when a comment follows, so a title-only card has no trailing line
    // break.
    if (card.comment != null) {
      title?.let {
        val builder = SpannableStringBuilder()
        builder.append(title)
        builder.append('\n')
        title = SpannableString(builder)
      }
    }

    return title
  }

  private fun appendPart(comment: SpannableStringBuilder, part: SpannableString) {
    // An empty builder gives null here, so the first part never gets a leading space.
    val last = if (comment.isNotEmpty()) comment[comment.length - 1] else null

    // A space is inserted between parts unless the previous text ends in whitespace. For example,
    // "foo" then ">>123" gives "foo >>123".
    if (last != null && last != '\n' && last != ' ' && last != '\t') {
      comment.append(" ")
    }
    comment.append(part)
  }

  /**
   * Parse a node by the given jsoup tag
   * @param [node] the node element
   */
  private fun parseNode(node: Node): SpannableString {
    // Matching uses `startsWith` on jsoup's serialized HTML. "<s>" includes '>' so it cannot match
    // "<span". Quote, fortune and deadlink spans have distinct class prefixes.
    val nodeString = node.toString()

    return when {
      nodeString.startsWith(TAG_PREFIX_A) -> formatLink(nodeString, node)
      nodeString.startsWith(TAG_PREFIX_BR) -> formatBreak()
      nodeString.startsWith(TAG_PREFIX_S) -> formatTeaser(nodeString)
      nodeString.startsWith(TAG_PREFIX_SPAN) -> formatQuote(nodeString)
      nodeString.startsWith(TAG_PREFIX_FORTUNE_SPAN) -> formatFortuneQuote(nodeString)
      nodeString.startsWith(TAG_PREFIX_DEAD_LINK_SPAN) -> formatDeadLinkQuote(nodeString)
      else -> formatString(nodeString)
    }
  }

  private fun formatLink(nodeString: String, node: Node): SpannableString {
    val baseString = Html.fromHtml(nodeString, Html.FROM_HTML_MODE_LEGACY).toString()

    node.attr(HREF)?.let {
      when {
        // "#p123" references comment 123 on this thread. Its label may gain an "(OP)" or "(YOU)"
        // suffix.
        it.startsWith("#p") -> {
          val commentId = it.removePrefix("#p")
          val idSuffix = getIdSuffix(baseString, commentId, card)

          val string = SpannableString(idSuffix)

          string.setSpan(
            ForegroundColorSpan(colors.commentReference),
            0,
            string.length,
            SPAN_EXCLUSIVE_EXCLUSIVE
          )

          string.setSpan(
            ClickableTextHandler {
              focusHandler(commentId)
            },
            0,
            string.length,
            SPAN_EXCLUSIVE_EXCLUSIVE
          )

          // Only references to `highlightReferenceId` are bolded. A null id never equals a parsed
          // comment id.
          if (commentId == highlightReferenceId) {
            string.setSpan(
              StyleSpan(Typeface.BOLD),
              0,
              string.length,
              SPAN_EXCLUSIVE_EXCLUSIVE
            )
          }

          return string
        }
        it.startsWith("//") -> {
          // Matches other 4chan threads
          // eg. //boards.4chan.org/vp/thread/11021019#p11021019
          val matcher = EXTERNAL_BOARD_PATTERN.matcher(it)

          if (matcher.find()) {
            val boardId = matcher.group(1)
            val threadId = matcher.group(2)
            val commentId = matcher.group(3)

            if (boardId != null) {
              val string = SpannableString(baseString)
              // The focus id is null when the thread and comment ids match, meaning the link targets the
              // thread's first post. For example,
              // "//boards.4chan.org/vp/thread/11021019#p11021019" calls the handler with ("vp",
              // "11021019", null).
              val focusCommentId: String? = if (threadId == commentId) null else commentId

              string.setSpan(
                ForegroundColorSpan(colors.commentReference),
                0,
                string.length,
                SPAN_EXCLUSIVE_EXCLUSIVE
              )

              string.setSpan(
                ClickableTextHandler {
                  externalFocusHandler(boardId, threadId, focusCommentId)
                },
                0,
                string.length,
                SPAN_EXCLUSIVE_EXCLUSIVE
              )

              return string
            }
          }

        }

        it.startsWith("/") -> {
          // Matches other 4chan archives
          // eg. /nz/thread/3573237#3573310
          val matcher = EXTERNAL_LINK_PATTERN.matcher(it)

          if (matcher.find()) {
            // All three groups must be non-null. Otherwise this falls through to plain,
            // unclickable text.
            val string = safeLet(matcher.group(1), matcher.group(2), matcher.group(3)) { boardId, threadId, extractedCommentId ->
              val string = SpannableString(baseString)

              string.setSpan(
                ForegroundColorSpan(colors.commentReference),
                0,
                string.length,
                SPAN_EXCLUSIVE_EXCLUSIVE
              )

              string.setSpan(
                ClickableTextHandler {
                  externalFocusHandler(boardId, threadId, extractedCommentId)
                },
                0,
                string.length,
                SPAN_EXCLUSIVE_EXCLUSIVE
              )

              string
            }
            if (string != null) return string
          }

        }
      }
    }

    // Reached for a non-matching href or one with an unknown prefix. The link text is kept without
    // colour or click handling.
    return SpannableString(baseString)
  }

  private fun getIdSuffix(linkText: String, currentCommentId: String, card: Card): String {
    // If source, board or thread id is null, the comment is treated as not authored.
    val authored = safeLet(
      card.source,
      card.boardId,
      card.threadId
    ) { source, boardId, threadId -> isAuthored(source, boardId, threadId, currentCommentId) } ?: false

    // Example: ">>123" pointing at thread 123 that the user authored gives ">>123 (OP|YOU)".
    return when {
      currentCommentId == card.threadId && authored -> "$linkText (OP|YOU)"
      currentCommentId == card.threadId -> "$linkText (OP)"
      authored -> "$linkText (YOU)"
      else -> linkText
    }
  }

  private fun formatBreak(): SpannableString {
    // `Html.fromHtml("<br>")` yields a line break. It is built once and returned for every break
    // node.
    return breakSpan
  }

  private fun formatTeaser(nodeString: String): SpannableString {

    val string = SpannableString(Html.fromHtml(nodeString, Html.FROM_HTML_MODE_LEGACY).toString())

    // When shown, the text is highlighted and not clickable. When hidden, it is clickable and
    // drawn in its background colour.
    if (showTeaser) {
      string.setSpan(
        BackgroundColorSpan(colors.commentTeaserShown),
        0,
        string.length,
        SPAN_EXCLUSIVE_EXCLUSIVE
      )

      string.setSpan(
        ForegroundColorSpan(colors.commentText),
        0,
        string.length,
        SPAN_EXCLUSIVE_EXCLUSIVE
      )
    } else {
      // Background and text use the same colour, so the teaser text is invisible until revealed.
      string.setSpan(
        BackgroundColorSpan(colors.commentTeaserHidden),
        0,
        string.length,
        SPAN_EXCLUSIVE_EXCLUSIVE
      )

      string.setSpan(
        ForegroundColorSpan(colors.commentTeaserHidden),
        0,
        string.length,
        SPAN_EXCLUSIVE_EXCLUSIVE
      )

      string.setSpan(
        ClickableTextHandler {
          teaserHandler()
        },
        0,
        string.length,
        SPAN_EXCLUSIVE_EXCLUSIVE
      )
    }

    return string
  }

  private fun formatQuote(nodeString: String): SpannableString {
    val string = SpannableString(Html.fromHtml(nodeString, Html.FROM_HTML_MODE_LEGACY).toString())

    string.setSpan(
      ForegroundColorSpan(colors.commentQuote),
      0,
      string.length,
      SPAN_EXCLUSIVE_EXCLUSIVE
    )

    return string
  }

  private fun formatDeadLinkQuote(nodeString: String): SpannableString {
    val string = SpannableString(Html.fromHtml(nodeString, Html.FROM_HTML_MODE_LEGACY).toString())

    string.setSpan(
      StrikethroughSpan(),
      0,
      string.length,
      SPAN_EXCLUSIVE_EXCLUSIVE
    )

    return string
  }

  private fun formatFortuneQuote(nodeString: String): SpannableString {
    val string = SpannableString(Html.fromHtml(nodeString, Html.FROM_HTML_MODE_LEGACY).toString())

    val matcher = FORTUNE_TAG_COLOR_PATTERN.matcher(nodeString)

    // The colour comes from the span's inline style. Spans not matching the full fortune shape
    // fall back to the quote colour.
    if (matcher.find()) {
      matcher.group(1)?.let {
        // `Color.parseColor` throws on an unknown colour string. `build` catches that and replaces
        // the whole comment.
        val color = Color.parseColor(it)

        string.setSpan(
          ForegroundColorSpan(color),
          0,
          string.length,
          SPAN_EXCLUSIVE_EXCLUSIVE
        )
      }
    } else {
      string.setSpan(
        ForegroundColorSpan(colors.commentQuote),
        0,
        string.length,
        SPAN_EXCLUSIVE_EXCLUSIVE
      )
    }

    return string
  }

  private fun formatString(nodeString: String): SpannableString {
    return SpannableString(Html.fromHtml(nodeString, Html.FROM_HTML_MODE_LEGACY).toString())
  }
}
