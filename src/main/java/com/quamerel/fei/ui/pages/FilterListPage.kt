/*
 * Lists the saved feed filters. onPageReady is empty because the list is built in onRefresh, which
 * onResume calls each time the page comes to the front, including the first time. The list always
 * starts with an intro, an "Add filter" row and a header, followed by one row per stored filter,
 * sorted by name. Each row, like "Add filter", opens the filter settings page.
 */
package com.quamerel.fei.ui.pages

import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.core.FeedFilterUrn
import com.quamerel.fei.common.data.store.FeedFilterAction
import com.quamerel.fei.common.data.store.feedFilterStore
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.ui.list.ActionableTextListItem
import com.quamerel.fei.ui.list.BaseListItem
import com.quamerel.fei.ui.list.HeaderListItem
import com.quamerel.fei.ui.list.TextListItem
import com.quamerel.fei.ui.list.shared.Icon

/**
 * Lists the saved feed filters. Each row opens the filter's settings page; "Add filter" opens it
 * without a urn, which makes a new filter there.
 */
class FilterListPage : ListPage() {
    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        return BetterTextBuilder(activity).append("Feed Filters")
    }

    override fun getMenuOptions(activity: BaseActivity): MenuBuilder {
        return MenuBuilder(activity)
    }

    /**
     * Left empty because onResume builds the list.
     */
    override fun onPageReady(activity: BaseActivity) {
    }

    /**
     * The filter page saves when it pauses, which happens before this page resumes, so the list
     * is rebuilt here to show added, edited and deleted filters.
     */
    override fun onResume() {
        super.onResume()
        baseActivity?.let { onRefresh(it) }
    }

    override fun onRefresh(activity: BaseActivity) {
        val items = mutableListOf<BaseListItem>(
            TextListItem(
                BetterTextBuilder(activity)
                    .append("Filters highlight, minimize or hide matching thread and comment cards, and can pin matching threads to the top.")
            ),
            ActionableTextListItem(
                BetterTextBuilder(activity).append("Add filter"),
                icon = Icon(R.drawable.round_add_24),
                onClickCallback = {
                    openFilterSettings(activity, null)
                }
            ),
            HeaderListItem(BetterTextBuilder(activity).append("Filters"))
        )

        val store = feedFilterStore
        // Urns for which getFilter returns null are skipped; with no store, only the three fixed
        // rows are shown.
        store?.allFilters
            ?.mapNotNull { urn -> store.getFilter(urn)?.let { urn to it } }
            ?.sortedBy { (_, filter) -> filter.name.lowercase() }
            ?.forEach { (urn, filter) ->
                val description = BetterTextBuilder(activity)
                    .append(
                        when (filter.feedFilterAction) {
                            FeedFilterAction.HIGHLIGHT -> "Highlight"
                            FeedFilterAction.MINIMIZE -> "Minimize"
                            FeedFilterAction.HIDE -> "Hide"
                        }
                    )
                    .appendDotDivider()
                    .append("boards: ${filter.applicableBoardSet.sorted().joinToString(", ")}")
                // A disabled filter stays in the list, with "disabled" added after another dot
                // divider.
                if (!filter.isEnabled) {
                    description.appendDotDivider().append("disabled")
                }

                items.add(
                    ActionableTextListItem(
                        BetterTextBuilder(activity).append(filter.name.ifBlank { "Unnamed filter" }),
                        description,
                        onClickCallback = {
                            openFilterSettings(activity, urn)
                        }
                    )
                )
            }

        adapter.setItems(items)
    }

    /**
     * The filter page lists the boards of its page context's source to choose from, so it opens
     * with the board client's source.
     */
    private fun openFilterSettings(activity: BaseActivity, urn: FeedFilterUrn?) {
        val pageContext = PageContextBuilder(PageType.FILTER_SETTINGS, Source.FOUR_CHAN).apply {
            // With a null urn the string stays null, which is the case where the settings page
            // creates a new filter.
            feedFilterUrnString = urn?.toString()
        }.build()
        activity.openPage(pageContext)
    }
}
