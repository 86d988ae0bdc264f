package com.quamerel.fei.ui.pages

import android.text.Html
import android.text.SpannableString
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.getChangeLog
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.ui.list.TextListItem

class ChangeLogPage : ListPage() {

    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        return BetterTextBuilder(activity).append("Change Log")
    }

    override fun getMenuOptions(activity: BaseActivity): MenuBuilder {
        return MenuBuilder(activity)
    }

    override fun onPageReady(activity: BaseActivity) {
        val changeLog = getChangeLog(activity)

        // The change log is HTML: fromHtml in legacy mode turns it into spans, and trim
        // drops surrounding whitespace. The whole log is one text item.
        adapter.setItems(
            listOf(
                TextListItem(
                    BetterTextBuilder(activity).append(SpannableString(Html.fromHtml(changeLog, Html.FROM_HTML_MODE_LEGACY).trim()))
                )
            )
        )
    }
}
