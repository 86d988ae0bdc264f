/*
 * Fixed page with an empty menu: onPageReady fills the list once with a header, a short intro and
 * two tappable rows, one for each feedback channel.
 */
package com.quamerel.fei.ui.pages

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.openWebPage
import com.quamerel.fei.common.helpers.sendFeedbackEmail
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.ui.list.ActionableTextListItem
import com.quamerel.fei.ui.list.BaseListItem
import com.quamerel.fei.ui.list.HeaderListItem
import com.quamerel.fei.ui.list.TextListItem

/**
 * Opened from the what's-new dialog. Offers the same two feedback channels as the contact page,
 * without its FAQ.
 */
class FeedbackPage : ListPage() {
    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        return BetterTextBuilder(activity).append("Feedback")
    }

    override fun getMenuOptions(activity: BaseActivity): MenuBuilder {
        return MenuBuilder(activity)
    }

    override fun onPageReady(activity: BaseActivity) {
        // Both click callbacks capture the activity passed to onPageReady.
        adapter.setItems(
            listOf<BaseListItem>(
                HeaderListItem(BetterTextBuilder(activity).append("Send Feedback")),
                TextListItem(
                    BetterTextBuilder(activity)
                        .append("Tell me what works, what broke after the update, or what you would like to see next.")
                ),
                ActionableTextListItem(
                    BetterTextBuilder(activity).append("Send feedback via private email"),
                    BetterTextBuilder(activity).append("Opens your email app with the app version and device details filled in."),
                    onClickCallback = {
                        sendFeedbackEmail(activity)
                    }
                ),
                ActionableTextListItem(
                    BetterTextBuilder(activity).append("Open or view issues on Github"),
                    onClickCallback = {
                        openWebPage(activity, "https://github.com/example-dev/example-feedback/issues")
                    }
                )
            )
        )
    }
}
