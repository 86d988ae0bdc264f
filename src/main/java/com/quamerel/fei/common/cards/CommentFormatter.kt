package com.quamerel.fei.common.cards

import java.util.regex.Pattern

/**
 * Group 1 is the inline colour. The greedy `\S+` backtracks to stop before `"><br><br><b>`, so it
 * holds only the colour value.
 */
internal val FORTUNE_TAG_COLOR_PATTERN: Pattern =
  Pattern.compile("<span class=\"fortune\" style=\"color:(\\S+)\"><br><br><b>.*<\\/b><\\/span>")

/**
 * Match another 4chan thread
 *
 * Group 1: Source board (eg. vp)
 * Group 2: Reference thread (eg. 11021019)
 * Group 3: Reference thread OR reference comment (eg. 11021019)
 */
internal val EXTERNAL_BOARD_PATTERN: Pattern =
  Pattern.compile("//boards.4chan.org/(\\S+)/thread/(\\S+)#p(\\S+)")

/**
 * Match a 4chan archive
 *
 * Group 1: Source board (eg. vp)
 * Group 2: Reference thread (eg. 11021019)
 * Group 3: Reference thread OR reference comment (eg. 11021019)
 */
internal val EXTERNAL_LINK_PATTERN: Pattern = Pattern.compile("/(\\S+)/thread/(\\S+)#(\\S+)")

/**
 * These prefixes are compared against jsoup's serialized node HTML. They must match its exact tag
 * and attribute text, including quotes.
 */
internal const val TAG_PREFIX_A = "<a"
internal const val TAG_PREFIX_S = "<s>"
internal const val TAG_PREFIX_BR = "<br>"
internal const val TAG_PREFIX_WBR = "<wbr>"
internal const val TAG_PREFIX_SPAN = "<span class=\"quote\">"
internal const val TAG_PREFIX_FORTUNE_SPAN = "<span class=\"fortune\""
internal const val TAG_PREFIX_DEAD_LINK_SPAN = "<span class=\"deadlink\">"

internal const val HREF = "href"
