/*
 * Builds the About screen as a list of headers, plain text rows and tappable rows, then passes the
 * whole list to the page adapter in one call. onPageReady adds sections in a fixed order. The
 * developer message, developer link and donate sections are added only when the remote config, dev
 * mode or the non-premium check allow them. Most tappable rows open another page through
 * activity.openPage with a PageContextBuilder for a PageType and Source.FEI. The others go to the
 * Play Store, start a share or open a web page. The title and menu come from the two small
 * overrides.
 */
package com.quamerel.fei.ui.pages

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.helpers.getVersionCode
import com.quamerel.fei.common.helpers.getVersionNumber
import com.quamerel.fei.common.helpers.isPremiumApp
import com.quamerel.fei.common.helpers.openAppPageOnGooglePlayStore
import com.quamerel.fei.common.helpers.openWebPage
import com.quamerel.fei.common.images.shareAppLink
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.ui.list.ActionableTextListItem
import com.quamerel.fei.ui.list.BaseListItem
import com.quamerel.fei.ui.list.HeaderListItem
import com.quamerel.fei.ui.list.TextListItem

class AboutPage : ListPage() {
    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        return BetterTextBuilder(activity).append("About")
    }

    /**
     * Returns a MenuBuilder with no options added, so this page contributes no menu entries.
     */
    override fun getMenuOptions(activity: BaseActivity): MenuBuilder {
        return MenuBuilder(activity)
    }

    /**
     * Builds every item when the page becomes ready; the lambdas capture the activity and run
     * later, on tap.
     */
    override fun onPageReady(activity: BaseActivity) {
        // Tapping "Licenses" repeatedly opens the developer page instead
        var aboutClickCounter = 0
        val settings = getSettings(activity)

        val items = mutableListOf<BaseListItem>()

        // If getRemoteConfig() returns null or has no aboutMessage, this whole section is skipped.
        // The list then starts with the app information header.
        settings.getRemoteConfig()?.aboutMessage?.let { aboutMessage ->
            items.addAll(listOf(
                    HeaderListItem(BetterTextBuilder(activity)
                            .append("Developer's Message")),
                    TextListItem(BetterTextBuilder(activity)
                            .append(aboutMessage.text),
                            scrollable = true)
            ))
        }

        // Always added. The version row shows the version number followed by the version code in
        // parentheses.
        items.addAll(listOf(
                HeaderListItem(BetterTextBuilder(activity)
                        .append("App Information")),
                TextListItem(BetterTextBuilder(activity)
                        .append("Version: ${getVersionNumber(activity)} (${getVersionCode(activity)})")),
                ActionableTextListItem(BetterTextBuilder(activity)
                        .append("Licenses"),
                        onClickCallback = {
                            aboutClickCounter++
                            if (aboutClickCounter >= 8) {
                                // The test is >= 8, so taps one to seven open the license list,
                                // and the eighth tap and every later one open the developer page.
                                // The counter is a local of onPageReady, so it starts again at
                                // zero each time the page is rebuilt.
                                activity.openPage(PageContextBuilder(PageType.DEVELOPER,
                                        Source.FEI).build())
                            } else {
                                activity.openPage(PageContextBuilder(PageType.LICENSE_LIST,
                                        Source.FEI).build())
                            }
                        }),
                ActionableTextListItem(BetterTextBuilder(activity)
                        .append("Terms of User Policy"),
                        onClickCallback = {
                            activity.openPage(PageContextBuilder(PageType.POLICY,
                                    Source.FEI).build())
                        }),
                ActionableTextListItem(BetterTextBuilder(activity)
                        .append("Change Log"),
                        onClickCallback = {
                            activity.openPage(PageContextBuilder(PageType.CHANGE_LOG,
                                    Source.FEI).build())
                        })
        ))

        // With dev mode on, the developer page is reachable directly from this row as well as
        // through the repeated Licenses taps.
        if (getSettings(activity).isDevModeEnabled()) {
            items.addAll(listOf(
                    ActionableTextListItem(BetterTextBuilder(activity)
                            .append("Developer's Page"),
                            onClickCallback = {
                                activity.openPage(PageContextBuilder(PageType.DEVELOPER,
                                        Source.FEI).build())
                            })
            ))
        }

        // The donate section is added only when the running app is not the premium build. It links
        // to a separate package on the Play Store.
        if (!activity.isPremiumApp) {
            items.addAll(listOf(
                    HeaderListItem(BetterTextBuilder(activity)
                            .append("Donate")),
                    ActionableTextListItem(BetterTextBuilder(activity)
                            .append("Purchase paid version of the app"),
                            description = BetterTextBuilder(activity)
                                    .append("No feature is locked behind a pay wall and there is no difference between the free and paid version of the app. Buying the paid version of the app is only for supporting my efforts.")
                                    .appendNewParagraph()
                                    .append("Some users use the paid version of the app to segregate their browsing behavior."),
                            onClickCallback = {
                                openAppPageOnGooglePlayStore(activity, "com.quamerel.donatechan")
                            })
            ))
        }

        // The rate row calls setRatingPromptSuccess before leaving for the store page of this
        // app's own package name.
        items.addAll(listOf(
                HeaderListItem(BetterTextBuilder(activity)
                        .append("Google Play Store")),
                ActionableTextListItem(BetterTextBuilder(activity)
                        .append("Rate this app on Google Play Store"),
                        onClickCallback = {
                            getSettings(activity).setRatingPromptSuccess()
                            openAppPageOnGooglePlayStore(activity, activity.packageName)
                        }),
                ActionableTextListItem(BetterTextBuilder(activity)
                        .append("Share Google Play Store link"),
                        onClickCallback = {
                            shareAppLink(activity)
                        }),
                HeaderListItem(BetterTextBuilder(activity)
                        .append("Disclaimer")),
                TextListItem(BetterTextBuilder(activity)
                        .append("Read Chan is not an official application and is not endorsed in any way.")
                        .appendSpace()
                        .append("It does not reflect the views or opinions of those associated with the services used by it.")
                        .appendNewParagraph()
                        .append("The API references for the original service provider can be found")
                        .appendSpace()
                        .append("here", isUnderlined = true, isAccented = true) {
                            // Only the underlined, accented "here" span opens the web page. The
                            // disclaimer row has showDivider off, being the last item.
                            openWebPage(activity, "https://github.com/4chan/4chan-API")
                        }
                        .append("."),
                        showDivider = false)
        ))

        // The order of the addAll calls above is the order of the list handed to the adapter.
        adapter.setItems(items)
    }
}
