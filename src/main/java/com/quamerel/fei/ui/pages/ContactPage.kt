/*
 * Builds the contact screen as a flat list of rows and hands it to the list adapter once the page
 * is ready. onPageReady first adds an optional developer message section taken from the remote
 * config. It then appends the contact actions, a block of explanatory text and a set of question
 * rows made by getItem, and ends with a blank header. Each question row starts collapsed. Tapping
 * it toggles its own answer text and arrow icon in place, redraws only that row and scrolls to it.
 * The list is rebuilt from scratch each time onPageReady runs.
 */
package com.quamerel.fei.ui.pages

import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.openWebPage
import com.quamerel.fei.common.helpers.sendFeedbackEmail
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.ui.list.ActionableTextListItem
import com.quamerel.fei.ui.list.BaseListItem
import com.quamerel.fei.ui.list.HeaderListItem
import com.quamerel.fei.ui.list.TextListItem
import com.quamerel.fei.ui.list.shared.Icon

class ContactPage : ListPage() {
    /**
     * The page title is the fixed text "Contact", built on the activity so it can be styled like
     * other page names.
     */
    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        return BetterTextBuilder(activity)
            .append("Contact")
    }

    /**
     * Returns a MenuBuilder with nothing added, so this page adds no menu options of its own.
     */
    override fun getMenuOptions(activity: BaseActivity): MenuBuilder {
        return MenuBuilder(activity)
    }

    override fun onPageReady(activity: BaseActivity) {
        // Both the remote config and its contactMessage can be missing. The ?. call turns a
        // missing config into null, so the message section appears only when both exist.
        val contactMessage = getSettings(activity).getRemoteConfig()?.contactMessage
        // A mutable list lets the optional message rows go in first, with the fixed sections
        // appended after them. This keeps the developer message above the contact information.
        val items = mutableListOf<BaseListItem>()

        // With a message, the list starts with two extra rows: the "Developer's Message" header,
        // then the message text on a content surface. Without one, the first row is the "Contact
        // Information" header.
        if (contactMessage != null) {
            items.addAll(
                listOf(
                    HeaderListItem(
                        BetterTextBuilder(activity)
                            .append("Developer's Message")
                    ),
                    TextListItem(
                        BetterTextBuilder(activity)
                            .append(contactMessage.text),
                        contentSurfaceStyling = true
                    )
                )
            )
        }

        // Using += on a MutableList with a List appends every element in order, the same as
        // addAll. The last element is a header with empty text and showDivider false, which leaves
        // an undivided blank row after the final question.
        items += listOf(
            HeaderListItem(
                BetterTextBuilder(activity)
                    .append("Contact Information")
            ),
            ActionableTextListItem(
                BetterTextBuilder(activity)
                    .append("Send feedback via private email"),
                onClickCallback = {
                    sendFeedbackEmail(activity)
                }
            ),
            ActionableTextListItem(
                BetterTextBuilder(activity)
                    .append("Open or view issues on Github"),
                onClickCallback = {
                    openWebPage(activity, "https://github.com/example-dev/example-feedback/issues")
                }
            ),
            TextListItem(
                BetterTextBuilder(activity)
                    .append(
                        """
                        You can send me feature requests or report issues with the app using email or Github.
                        """.trimIndent()
                    )
                    .appendNewParagraph()
                    .append(
                        """
                        If you are reporting an issue, please send me as much information about the problem as you can.
                        """.trimIndent()
                    )
                    .appendSpace()
                    .append(
                        """
                        Sometime if I don't see what is causing the problem, then I won't be able to understand the issue and fix it.
                        """.trimIndent()
                    )
                    .appendNewParagraph()
                    .append(
                        """
                        You might be able to find the answer you are looking for in the Q&A section below or the existing issues on Github.
                        """.trimIndent()
                    )
            ),
            HeaderListItem(
                BetterTextBuilder(activity)
                    .append("Frequently Asked Questions")
            ),

            getItem(
                activity,
                "Captcha does not show up",
                """
                Cloudflare may take time to resolve; either wait a few minutes or refresh the captcha page multiple times. Deleting 4chan cookies might also fixe the issue.
                """.trimIndent(),
            ),
            getItem(
                activity,
                "Images not showing up after app is reinstalled",
                """
                For security reasons, Android OS would not allow the reinstalled instance of the app to have access to files created by the older instance of the app.
                """.trimIndent(),
            ),
            getItem(
                activity,
                "Unable to submit posts",
                """
                Check your ban status here https://www.4chan.org/banned and see if you can address the ban.

                A number of ISPs, IP ranges, and countries are disallowed from posting due to repeated abuse. These blocks are often temporary and don't always affect the entire site. Please note that posting from proxies or VPNs is not allowed.

                Please send me a feedback via email, support@app.example, if you don't think this is the case. In the meanwhile, try switching between wifi and cellular.
                """.trimIndent(),
            ),
            getItem(
                activity,
                "Unable to load boards on the home page",
                """
                4chan sometime will block you if you make too many requests at once. Each board loaded on the home page will make one request to 4chan.

                Please have try to have as few boards loaded on the home page as possible. You can try to switch between wifi and cellular.
                """.trimIndent(),
            ),
            getItem(
                activity,
                "App taking too long to start",
                """
                If you are storing too many files in the save location, it might take a long time for the app to preprocess them and start the app.

                Try moving some of the files off of the device.
                """.trimIndent(),
            ),
            getItem(
                activity,
                "Are other chan sites going to be supported?",
                """
                No, it takes too much effort for it. This is primarily due to design decisions made back in 2017 and they make supporting other chan sites prohibitively expensive.
                """.trimIndent(),
            ),
            getItem(
                activity,
                "Does the app support LaTeX?",
                """
                Not right now, I couldn't find a good library to render LaTeX inside of a text view. If you know one, feel free to message me about it at, support@app.example.
                """.trimIndent(),
            ),
            getItem(
                activity,
                "Is captcha solver supported?",
                """
                No, captcha solver is not supported for 2 reasons.

                1. The captcha changes often, I don't want to have to constantly update a captcha solver.
                2. I'd feel bad for cutting into 4chan's revenue model.
                """.trimIndent(),
            ),
            HeaderListItem(
                BetterTextBuilder(activity)
                    .append(""),
                showDivider = false,
            )
        )

        // The adapter receives the whole list in one call, after every row has been created. The
        // click callbacks capture the activity, so they stay valid only as long as that activity
        // does.
        adapter.setItems(items)
    }

    /**
     * Builds a collapsed question row: the description is passed as null, the icon is a right
     * arrow and isExpandable is true. The answer text is not built at creation. It is created only
     * when the row is expanded.
     */
    private fun getItem(activity: BaseActivity, textString: String, descriptionString: String): ActionableTextListItem {
        return ActionableTextListItem(
            BetterTextBuilder(activity)
                .append(textString),
            null,
            icon = Icon(R.drawable.round_keyboard_arrow_right_24),
            // Toggles the answer text open and closed
            onClickCallback = {
                if (it.description != null) {
                    // Collapsing clears the description and restores the right arrow. The null
                    // description is also what the next tap checks, so the description and the
                    // icon must always change together.
                    it.description = null
                    it.icon = Icon(R.drawable.round_keyboard_arrow_right_24)
                } else {
                    // Expanding builds a new BetterTextBuilder from descriptionString on every
                    // expand. For example: the first tap expands the row, the second collapses it,
                    // and the third builds the answer text again.
                    it.description = BetterTextBuilder(activity)
                        .append(descriptionString)
                    it.icon = Icon(R.drawable.round_keyboard_arrow_down_24)
                }

                it.notifyItemChange()
                if (it.index != null) {
                    // Scrolls the list to this row after it is redrawn. When the row has no index,
                    // no scroll happens and the row only changes in place.
                    this.scrollTo(it.index!!)
                }
            },
            isExpandable = true
        )
    }
}
