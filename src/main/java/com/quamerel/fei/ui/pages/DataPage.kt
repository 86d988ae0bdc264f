/*
 * Shows app-data maintenance as a fixed list of rows. Two rows open separate pages for exporting
 * and importing data. Two rows delete cached media or cookies, but only after the user confirms in
 * a dialog. onPageReady builds the list once and passes it to the adapter. The export and import
 * handlers only navigate, each opening a page context built from a page type and Source.FEI.
 */
package com.quamerel.fei.ui.pages

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.DialogMessage
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.helpers.deleteCache
import com.quamerel.fei.common.helpers.deleteCookiesWithoutFinish
import com.quamerel.fei.common.helpers.showSnackBar
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.ui.list.ActionableTextListItem
import com.quamerel.fei.ui.list.HeaderListItem

class DataPage : ListPage() {
    /**
     * The page title is the fixed text "App Data".
     */
    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        return BetterTextBuilder(activity)
            .append("App Data")
    }

    /**
     * Returns a MenuBuilder with nothing added, so this page has no menu options of its own.
     */
    override fun getMenuOptions(activity: BaseActivity): MenuBuilder {
        return MenuBuilder(activity)
    }

    override fun onPageReady(activity: BaseActivity) {
        // The list is immutable because no section is optional. The element order is the display
        // order: each header comes directly before the rows it groups.
        val items = listOf(
            HeaderListItem(
                BetterTextBuilder(activity)
                    .append("Export/Import Data")
            ),
            ActionableTextListItem(
                BetterTextBuilder(activity)
                    .append("Export Data"),
                BetterTextBuilder(activity)
                    .append("Export app data to file on device."),
                onClickCallback = this::exportData
            ),
            ActionableTextListItem(
                BetterTextBuilder(activity)
                    .append("Import Data"),
                BetterTextBuilder(activity)
                    .append("Import app data by selecting a file from device."),
                onClickCallback = this::importData
            ),
            HeaderListItem(
                BetterTextBuilder(activity)
                    .append("Cache Data"),
            ),
            ActionableTextListItem(
                BetterTextBuilder(activity)
                    .append("Clear all cached data"),
                BetterTextBuilder(activity)
                    .append("Delete all cached images and videos from the App's internal cache."),
                onClickCallback = {
                    DialogMessage(activity, BetterTextBuilder(activity)
                        .append("Are you sure you want to delete the data? This might cause the app to fetch some data again in the future."))
                        .setNegativeCallback("No") {}
                        .setPositiveCallback("Yes") {
                            // This runs only from the dialog's Yes callback, because the No
                            // callback is empty. The snackbar is shown after deleteCache returns,
                            // so the message follows the deletion call.
                            deleteCache(activity)
                            activity.showSnackBar("Cached data deleted")
                        }
                        .show()
                }
            ),
            HeaderListItem(
                BetterTextBuilder(activity)
                    .append("Cookies"),
            ),
            ActionableTextListItem(
                BetterTextBuilder(activity)
                    .append("Clear all cookies"),
                BetterTextBuilder(activity)
                    .append("Delete all 4chan cookies used for the submission process."),
                onClickCallback = {
                    DialogMessage(activity, BetterTextBuilder(activity)
                        .append("Are you sure you want to delete all cookies?"))
                        .setNegativeCallback("No") {}
                        .setPositiveCallback("Yes") {
                            // Unlike deleteCache, this is called on the activity itself. As with
                            // the cache row, the snackbar appears only after the call returns.
                            activity.deleteCookiesWithoutFinish()
                            activity.showSnackBar("Cookies deleted")
                        }
                        .show()
                }
            ),
        )
        // The adapter receives the complete list in one call.
        adapter.setItems(items)
    }

    /**
     * Taking the clicked item lets this::exportData match the click callback's parameter. If
     * baseActivity is null, the ?. call does nothing and no page opens.
     */
    private fun exportData(item: ActionableTextListItem) {
        baseActivity?.openPage(
            PageContextBuilder(PageType.DATA_EXPORT, Source.FEI).build()
        )
    }

    /**
     * Works the same way as exportData but opens the DATA_IMPORT page type.
     */
    private fun importData(item: ActionableTextListItem) {
        baseActivity?.openPage(
            PageContextBuilder(PageType.DATA_IMPORT, Source.FEI).build()
        )
    }
}
