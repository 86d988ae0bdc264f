/*
 * Edits one feed filter as a settings list. onPageReady loads the stored entry for the urn in the
 * page context, or starts from the field defaults under a new urn. It copies the values into the
 * page's fields and builds list items whose callbacks write edits back into those fields and set
 * shouldSaveFilter. Nothing is stored while the user edits: onPause hands the fields to
 * saveFilterSettings, which builds a FeedFilterEntry and adds it to the filter store under
 * filterUrn. The menu's delete option clears shouldSaveFilter before removing the entry, so a
 * later pause cannot store it again.
 */
package com.quamerel.fei.ui.pages

import android.text.InputType
import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.app.BoardPagingContext
import com.quamerel.fei.common.cards.getTag
import com.quamerel.fei.common.data.core.FeedFilterUrn
import com.quamerel.fei.common.data.store.FeedFilterAction
import com.quamerel.fei.common.data.store.FeedFilterEntry
import com.quamerel.fei.common.data.store.feedFilterStore
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.DialogMessage
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.helpers.openWebPage
import com.quamerel.fei.common.helpers.showSnackBar
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.ActionableBuilder
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.ui.list.ActionableTextListItem
import com.quamerel.fei.ui.list.BaseListItem
import com.quamerel.fei.ui.list.CallbackRadioSettingOption
import com.quamerel.fei.ui.list.CheckBoxSettingListItem
import com.quamerel.fei.ui.list.InputListItem
import com.quamerel.fei.ui.list.RadioSettingListItem
import com.quamerel.fei.ui.list.SwitchSettingFeedItem
import com.quamerel.fei.ui.list.TextListItem
import com.quamerel.fei.ui.list.shared.Icon

/**
 * Each private field mirrors one property of a stored FeedFilterEntry. The field initial values
 * are the defaults that a new filter gets if the user never changes them.
 */
class FilterSettingsPage: ListPage() {
    // Required
    private var filterUrn: FeedFilterUrn? = null
    /**
     * Set to true by every edit callback on the page, including simply opening the board picker,
     * and set back to false only in deleteCurrentFilter.
     */
    private var shouldSaveFilter = false
    private var name = ""
    /**
     * Kept as the raw input text; the comma and newline separated patterns described to the user
     * are stored unsplit.
     */
    private var patternString: String = ""
    private var regexString: String = ""
    private var feedFilterAction: FeedFilterAction = FeedFilterAction.HIGHLIGHT
    /**
     * Holds board ids. Being a set, a board is toggled by add and remove, but its order is lost,
     * so the text shown to the user is sorted separately.
     */
    private var applicableBoardSet: HashSet<String> = HashSet()

    // Additional
    private var isAppliedToTitle = true
    /**
     * A new filter matches on title, comment and filename by default.
     */
    private var isAppliedToComment = true
    private var isAppliedToFilename = true

    /**
     * Name, flag code and tripcode matching start off; the archive item notes that the archive
     * feed does not search these fields.
     */
    private var isAppliedToName = false
    private var isAppliedToFlagCode = false
    private var isAppliedToTripcode = false

    /**
     * A new filter affects the thread and archive feeds but not the comment feed.
     */
    private var affectsThreadFeed = true
    private var affectsCommendFeed = false
    private var affectsArchiveFeed = true
    private var pinToTop = true
    private var isEnabled = true

    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        return BetterTextBuilder(activity)
            .append("Filter Settings")
    }

    /**
     * The only menu entry deletes the filter, through a confirmation dialog.
     */
    override fun getMenuOptions(activity: BaseActivity): MenuBuilder {
        return MenuBuilder(activity)
            .addDeleteFilterOption {
                deleteCurrentFilter()
            }
    }

    override fun onPause() {
        super.onPause()
        // Copied into a local val so the null check below works on one stable value even though
        // filterUrn is a mutable property.
        val filterId = filterUrn
        // Saves on every pause once any edit has set shouldSaveFilter, which is never reset after
        // a save. So each later pause writes the entry again.
        if (shouldSaveFilter && filterId != null) {
            saveFilterSettings()
        }
    }

    override fun onPageReady(activity: BaseActivity) {
        val settings = getSettings(activity)
        // Without a urn string in the page context this is a new filter. It gets a fresh urn
        // here, and the first edit saves it under that urn.
        val existingFilterUrn = pageContext.feedFilterUrnString?.let {
            FeedFilterUrn.fromString(it)
        }

        // A new urn is the current time in milliseconds written as a decimal string.
        filterUrn = existingFilterUrn ?: FeedFilterUrn(System.currentTimeMillis().toString())
        // Runs after filterUrn is assigned, so the menu's delete option acts on this urn.
        updateMenu()
        updatePageTitle()

        val localFilterStore = feedFilterStore
        // An entry is loaded only when the context gave a urn. If the store is null or holds no
        // entry for that urn, the fields keep their defaults and the first save writes under the
        // given urn.
        val filter = if (existingFilterUrn != null) {
            localFilterStore?.getFilter(existingFilterUrn)
        } else {
            null
        }

        if (filter != null) {
            name = filter.name
            patternString = filter.patternString
            regexString = filter.regexString
            feedFilterAction = filter.feedFilterAction
            // toHashSet makes a new set, so toggling boards on this page does not change the set
            // held by the loaded entry.
            applicableBoardSet = filter.applicableBoardSet.toHashSet()
            isAppliedToTitle = filter.isAppliedToTitle
            isAppliedToComment = filter.isAppliedToComment
            isAppliedToFilename = filter.isAppliedToFilename
            isAppliedToName = filter.isAppliedToName
            isAppliedToFlagCode = filter.isAppliedToFlagCode
            isAppliedToTripcode = filter.isAppliedToTripcode
            affectsThreadFeed = filter.affectsThreadFeed
            affectsCommendFeed = filter.affectsCommendFeed
            affectsArchiveFeed = filter.affectsArchiveFeed
            pinToTop = filter.pinToTop
            isEnabled = filter.isEnabled
        }

        // Items are shown in the order they are added here.
        val items = mutableListOf<BaseListItem>()
        items.add(TextListItem(
            BetterTextBuilder(activity)
                .append("Note:", isBold = true)
                .appendSpace()
                .append("Changes are automatically saved.")
        ))
        items.add(
            InputListItem(
                value = name,
                description = BetterTextBuilder(activity)
                    .append("Filter name is used to indicate which " +
                            "filter is applied to which thread or comment card."),
                hintText = "Filter name (Required)",
                onValueChangeCallback = {
                    shouldSaveFilter = true
                    name = it
                }
            ))
        // The two input type flags are combined with a bitwise or so the pattern box accepts
        // several lines of text.
        items.add(
            InputListItem(
                value = patternString,
                description = BetterTextBuilder(activity)
                    .append("You can enter multiple search patterns. " +
                            "Patterns are separated by comma character or new line."),
                hintText = "Search pattern",
                inputType = InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                onValueChangeCallback = {
                    shouldSaveFilter = true
                    patternString = it
                }
            ))
        items.add(
            InputListItem(
                value = regexString,
                description = BetterTextBuilder(activity)
                    .append("Filtering using regex or regular expressions is supported." +
                            " It can potentially be a lot slower than filtering" +
                            " by normal search patterns. Here is a quick start on ")
                    .append("how to use regex", isUnderlined = true, isLink = true, onClick = {
                        openWebPage(activity, "https://www.regular-expressions.info/quickstart.html")
                    })
                    .append("."),
                hintText = "Regex search pattern",
                onValueChangeCallback = {
                    shouldSaveFilter = true
                    regexString = it
                }
            ))

        // The when is used for its value, so it must cover every FeedFilterAction. The indices 0,
        // 1 and 2 must match the order of the options list below, or the wrong radio button starts
        // selected.
        items.add(RadioSettingListItem(
            currentSelectionIndex = when (feedFilterAction) {
                FeedFilterAction.HIGHLIGHT -> 0
                FeedFilterAction.MINIMIZE -> 1
                FeedFilterAction.HIDE -> 2
            },
            options = listOf(
                CallbackRadioSettingOption("Highlight", onSelected = {
                    shouldSaveFilter = true
                    feedFilterAction = FeedFilterAction.HIGHLIGHT
                }),
                CallbackRadioSettingOption("Minimize", onSelected = {
                    shouldSaveFilter = true
                    feedFilterAction = FeedFilterAction.MINIMIZE
                }),
                CallbackRadioSettingOption("Hide", onSelected = {
                    shouldSaveFilter = true
                    feedFilterAction = FeedFilterAction.HIDE
                })),
            description = BetterTextBuilder(activity)
                .append("Choose which action to take.")
                .appendNewParagraph()
                .append("Note:", isBold = true)
                .append(" Minimized cards on album views are hidden due to constants.")
        ))

        // A click marks the filter for saving before anything is picked, fetches the boards from
        // the source app and opens them in a dialog. A null board list becomes an empty one, which
        // gives an empty dialog.
        items.add(ActionableTextListItem(
            text = BetterTextBuilder(activity)
                .append("Choose affected boards (Required)"),
            description = BetterTextBuilder(activity)
                .append("boards: ${getAffectedBoardStrings()}"),
            icon = Icon(R.drawable.round_edit_24),
            onClickCallback = { item ->
                shouldSaveFilter = true
                val selectedIcon = Icon(R.drawable.round_check_24)

                (pageContext.source.app
                    .getBoards(activity, BoardPagingContext())
                    .second ?: listOf())
                    .map {
                        // Each row starts with the check icon if its board id is already in
                        // applicableBoardSet. All checked rows share one Icon instance.
                        ActionableTextListItem(
                            text = BetterTextBuilder(activity)
                                .append("/${it.id}/")
                                .appendDotDivider()
                                .append(it.description),
                            icon = if (applicableBoardSet.contains(it.id)) {
                                selectedIcon
                            } else {
                                null
                            },
                            textMaxLine = 1,
                            onClickCallback = { item ->
                                it.id?.let { boardId ->
                                    if (applicableBoardSet.contains(boardId)) {
                                        // Removing or adding the id and swapping the icon together
                                        // keeps each row's check mark in step with the set. A
                                        // board with a null id changes nothing, but its row is
                                        // still refreshed.
                                        applicableBoardSet.remove(boardId)
                                        item.icon = null
                                    } else {
                                        applicableBoardSet.add(boardId)
                                        item.icon = selectedIcon
                                    }
                                }
                                item.notifyItemChange()
                            })
                    }
                    .let {
                        // The dialog only edits applicableBoardSet; the outer item's description
                        // is rebuilt from that set once the dialog is dismissed.
                        DialogListPage.openDialogListPage(activity, "Affected Boards", it,
                            onDismissCallback = {
                                item.description = BetterTextBuilder(activity)
                                    .append("Boards: ${getAffectedBoardStrings()}")
                                item.notifyItemChange()
                            })
                    }
            }))
        // Header for the checkboxes below; only the last checkbox of the group shows a bottom
        // divider, which closes the group.
        items.add(
            TextListItem(
                BetterTextBuilder(activity)
                    .append("Choose what content to apply the pattern on."),
                showDivider = false))
        // Every checkbox callback gets the new checked state and stores it in the matching field.
        items.add(
            CheckBoxSettingListItem(
                booleanValue = isAppliedToTitle,
                text = BetterTextBuilder(activity)
                    .append("Title"),
                onClickCallback = {
                    shouldSaveFilter = true
                    isAppliedToTitle = it
                },
                showBottomDivider = false))
        items.add(
            CheckBoxSettingListItem(
                booleanValue = isAppliedToComment,
                text = BetterTextBuilder(activity)
                    .append("Comment"),
                onClickCallback = {
                    shouldSaveFilter = true
                    isAppliedToComment = it
                },
                showBottomDivider = false))
        items.add(
            CheckBoxSettingListItem(
                booleanValue = isAppliedToFilename,
                text = BetterTextBuilder(activity)
                    .append("Filename"),
                onClickCallback = {
                    shouldSaveFilter = true
                    isAppliedToFilename = it
                },
                showBottomDivider = false))
        items.add(
            CheckBoxSettingListItem(
                booleanValue = isAppliedToName,
                text = BetterTextBuilder(activity)
                    .append("Name or Id"),
                onClickCallback = {
                    shouldSaveFilter = true
                    isAppliedToName = it
                },
                showBottomDivider = false))
        items.add(
            CheckBoxSettingListItem(
                booleanValue = isAppliedToFlagCode,
                text = BetterTextBuilder(activity)
                    .append("Flag Code"),
                onClickCallback = {
                    shouldSaveFilter = true
                    isAppliedToFlagCode = it
                },
                showBottomDivider = false))
        items.add(
            CheckBoxSettingListItem(
                booleanValue = isAppliedToTripcode,
                text = BetterTextBuilder(activity)
                    .append("Tripcode"),
                onClickCallback = {
                    shouldSaveFilter = true
                    isAppliedToTripcode = it
                }))

        items.add(
            TextListItem(BetterTextBuilder(activity)
                .append("Choose if the filter applies to threads," +
                        " comments, and/or archive."),
                showDivider = false))
        // Choices for which feeds the filter affects; like the group above, the last item keeps
        // its divider.
        items.add(
            CheckBoxSettingListItem(
                booleanValue = affectsThreadFeed,
                text = BetterTextBuilder(activity)
                    .append("Threads"),
                onClickCallback = {
                    shouldSaveFilter = true
                    affectsThreadFeed = it
                },
                showBottomDivider = false))
        items.add(
            CheckBoxSettingListItem(
                booleanValue = affectsCommendFeed,
                text = BetterTextBuilder(activity)
                    .append("Comments"),
                onClickCallback = {
                    shouldSaveFilter = true
                    affectsCommendFeed = it
                },
                showBottomDivider = false))
        // The description tells the user that on the archive feed the name, id, flag code and
        // tripcode settings have no effect.
        items.add(
            CheckBoxSettingListItem(
                booleanValue = affectsArchiveFeed,
                text = BetterTextBuilder(activity)
                    .append("Archive"),
                description = BetterTextBuilder(activity)
                    .append("Archive feed does not support pattern search for " +
                            "name, id, flag code, or tripcode."),
                onClickCallback = {
                    shouldSaveFilter = true
                    affectsArchiveFeed = it
                }))

        // The tag shown in the description comes from the user's pinned tag text setting, passed
        // through getTag.
        items.add(SwitchSettingFeedItem(
            currentValue = pinToTop,
            title = BetterTextBuilder(activity)
                .append("Pin threads to top."),
            description = BetterTextBuilder(activity)
                .append("Pinned thread will have a ")
                .append(getTag(settings.getPinnedTagText()), isBold = true)
                .append(" tag denoting that it is pinned."),
            callback = {
                shouldSaveFilter = true
                pinToTop = it
            }))

        items.add(SwitchSettingFeedItem(
            currentValue = isEnabled,
            title = BetterTextBuilder(activity)
                .append("Is enabled"),
            callback = {
                shouldSaveFilter = true
                isEnabled = it
            }))

        // The list is built once per onPageReady; after that, edits change only the fields and the
        // items' own state.
        adapter.setItems(items)
    }

    /**
     * Example: a set holding "g" and "a" sorts to [a, g], prints as "[a, g]" and loses its
     * brackets, giving "a, g". An empty set gives an empty string.
     */
    private fun getAffectedBoardStrings(): String {
        return applicableBoardSet.toList().sorted().toString()
            .removePrefix("[")
            .removeSuffix("]")
    }

    /**
     * Called from onPause. Each call builds a whole new entry from the current fields and adds it
     * under the same urn, with createdTime set to the time of that save.
     */
    private fun saveFilterSettings() {
        val filterId = filterUrn ?: return
        val localBaseActivity = baseActivity
        // The name loses every newline and then its outer spaces, so " my\nfilter " is stored as
        // "myfilter". Boards are stored as the list's toString text, such as "[a, g]", in set
        // order and unsorted. Image hash matching is always false from this page.
        feedFilterStore?.addFilter(
            filterId,
            FeedFilterEntry(
                createdTime = System.currentTimeMillis(),
                name = name.replace("\n", "").trim(),
                isEnabled = isEnabled,
                source = Source.FEI,
                feedFilterAction = feedFilterAction,
                patternString = patternString,
                regexString = regexString,
                isAppliedToComment = isAppliedToComment,
                isAppliedToTitle = isAppliedToTitle,
                isAppliedToFilename = isAppliedToFilename,
                isAppliedToTripcode = isAppliedToTripcode,
                isAppliedToName = isAppliedToName,
                isAppliedToFlagCode = isAppliedToFlagCode,
                isAppliedToImageHash = false,
                affectsThreadFeed = affectsThreadFeed,
                affectsCommendFeed = affectsCommendFeed,
                affectsArchiveFeed = affectsArchiveFeed,
                applicableBoards = applicableBoardSet.toList().toString(),
                pinToTop = pinToTop))
        // If baseActivity is null, the entry is still stored but no change notice or snackbar
        // follows.
        localBaseActivity?.notifyFeedFilterChange()
        localBaseActivity?.showSnackBar("Filter settings saved")
    }

    /**
     * Needs baseActivity to show the confirmation dialog; if it is null, nothing happens. Choosing
     * "No" only closes the dialog.
     */
    internal fun deleteCurrentFilter() {
        baseActivity?.let { activity ->
            DialogMessage(activity, "Are you sure you want to delete filter?")
                .setNegativeCallback("No", callback = {
                })
                .setPositiveCallback("Yes",
                    callback = {
                        filterUrn?.let {
                            // Cleared before the activity finishes, so the onPause that follows
                            // does not add the deleted entry back.
                            shouldSaveFilter = false
                            feedFilterStore?.deleteFilter(it)
                            activity.notifyFeedFilterChange()
                            // The activity finishes with a "Filter deleted" actionable message.
                            val builder = ActionableBuilder()
                            builder.setMessage("Filter deleted")
                            baseActivity?.finishWithActionable(builder.build())
                        }
                    }
                )
                .show()
        }
    }
}
