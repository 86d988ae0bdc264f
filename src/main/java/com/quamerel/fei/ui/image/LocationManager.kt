/*
 * Builds a list page for the asset currently shown in a media viewer: a save-settings entry,
 * options to move the file between the save directory and favorite folders, the asset's save time
 * and path, and a link back to the comment it came from. The page reads the viewer model supplied
 * through setState, and onPageReady observes that model's asset index so the list is rebuilt when
 * the index changes. A move runs the file operation on the IO dispatcher, then on the main
 * dispatcher swaps the moved asset into the model's asset list, shows a snackbar and rebuilds the
 * list. setState has to be called before onPageReady, because with no model nothing is observed
 * and onRefresh shows an empty list.
 */
package com.quamerel.fei.ui.image

import android.text.Html
import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.cards.headlineTimeFormat
import com.quamerel.fei.common.data.assets.getAssetSavedPathPair
import com.quamerel.fei.common.data.store.fileMetadataStore
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.safeLet
import com.quamerel.fei.common.helpers.scope
import com.quamerel.fei.common.helpers.showSnackBar
import com.quamerel.fei.common.images.getAlternativeFavoriteDir
import com.quamerel.fei.common.images.getFavoriteDir
import com.quamerel.fei.common.images.getSaveDirPath
import com.quamerel.fei.common.images.moveFile
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.MediaAsset
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.ui.list.ActionableTextListItem
import com.quamerel.fei.ui.list.BaseListItem
import com.quamerel.fei.ui.list.HeaderListItem
import com.quamerel.fei.ui.list.TextListItem
import com.quamerel.fei.ui.list.shared.Icon
import com.quamerel.fei.ui.pages.DialogListPage
import com.quamerel.fei.ui.pages.ListPage
import com.quamerel.fei.ui.pages.getImageSettingListItems
import com.quamerel.fei.viewmodel.MediaViewerModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LocationManager: ListPage() {
    /**
     * Stays null until setState is called; every read goes through a safe call, so a missing model
     * gives an empty list rather than a crash.
     */
    private var model: MediaViewerModel? = null

    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        return BetterTextBuilder(activity)
    }

    override fun getMenuOptions(activity: BaseActivity): MenuBuilder {
        return MenuBuilder(activity)
    }

    override fun onPageReady(activity: BaseActivity) {
        // The observer is bound to the view lifecycle, so it is dropped when the view is
        // destroyed.
        model?.assetIndex?.observe(viewLifecycleOwner) { onRefresh(activity) }
    }

    override fun onRefresh(activity: BaseActivity) {
        val baseDirFile = getSaveDirPath(activity)
        val favoriteFile = getFavoriteDir(activity)
        val alternativeFavoriteFile = getAlternativeFavoriteDir(activity)
        val items = mutableListOf<BaseListItem>()

        // With no current asset or no asset path, the list is cleared and the rest of the refresh
        // is skipped.
        val asset = model?.currentAsset ?: return adapter.setItems(listOf())
        val fullPath = asset.assetPath ?: return adapter.setItems(listOf())
        // This can be null when the store is absent or holds no record, and then every card-based
        // section below is left out.
        val fileMetadata = fileMetadataStore?.getFileMetadata(fullPath)

        items.add(
            ActionableTextListItem(
                text = BetterTextBuilder(activity).append("Save location settings"),
                icon = Icon(R.drawable.round_settings_24),
                onClickCallback = {
                    DialogListPage.openDialogListPage(
                        activity,
                        "Save Settings",
                        getImageSettingListItems(activity)
                    ) { onRefresh(activity) }
                }
            )
        )

        items.addAll(listOf(
            HeaderListItem(
                text = BetterTextBuilder(activity).append("Move File")
            ),
            getMoveFileItem(activity, asset, baseDirFile, favoriteFile),
            getMoveFileItem(activity, asset, baseDirFile, alternativeFavoriteFile)
        ))

        if (fileMetadata != null) {
            val card = fileMetadata.card
            if (card != null ) {
                // Only the first element of the pair is used, as an extra move target.
                val savePathPair = getAssetSavedPathPair(activity, card)
                    if (savePathPair != null) {
                    items.add(
                        getMoveFileItem(
                            activity,
                            asset,
                            baseDirFile,
                            savePathPair.first
                        )
                    )
                }
            }
        }

        val friendlyPathBuilder = BetterTextBuilder(activity)
        // The save-time line appears only when the asset carries a time.
        asset.time?.let {
            friendlyPathBuilder.append("Saved Time: ", isBold = true)
                .append(headlineTimeFormat.format(it))
                .appendNewLine()
        }

        friendlyPathBuilder.append("Path: ", isBold = true)
            .append(fullPath.removePrefix(baseDirFile))
        items.addAll(
            listOf(
                HeaderListItem(
                    text = BetterTextBuilder(activity).append("Info")
                ),
                TextListItem(
                    text = friendlyPathBuilder
                )
            )
        )

        val card = fileMetadata?.card
        if (card != null) {
            // Title and comment are stored as HTML and converted to plain text before display.
            val titleString = card.title?.let { Html.fromHtml(it, 0).toString() }
            val commentString = card.comment?.let { Html.fromHtml(it, 0).toString() }
            items.addAll(
                listOf(
                    HeaderListItem(
                        text = BetterTextBuilder(activity).append("Comment")
                    ),
                    ActionableTextListItem(
                        text = BetterTextBuilder(activity).append("Go to comment"),
                        icon = Icon(R.drawable.round_comment_24),
                        onClickCallback = {
                            safeLet(card.source, card.boardId, card.threadId, card.commentId) { source, boardId, threadId, startAtId ->
                                val context = PageContextBuilder(source = source, pageType = PageType.FEED).apply {
                                    // The card's comment id becomes the start position, so the
                                    // feed opens at the comment the file came from.
                                    this.boardId = boardId
                                    this.threadId = threadId
                                    this.startAtId = startAtId
                                }.build()

                                activity.openPage(context)
                            }
                        }
                    )
                )
            )

            // The text block is added only when the card has a title or a comment.
            if (titleString != null || commentString != null) {
                val builder = BetterTextBuilder(activity)
                if (titleString != null) {
                    builder.append(titleString, isBold = true)
                        .appendNewLine()
                }
                builder.append(commentString)
                items.add(TextListItem(text = builder))
            }
        }

        adapter.setItems(items)
    }

    fun setState(model: MediaViewerModel) {
        this.model = model
    }

    private fun getMoveFileItem(activity: BaseActivity, asset: MediaAsset, saveDir: String, fullDir: String): ActionableTextListItem {
        // The target gets a checkmark, and refuses the move, when the asset's relative path equals
        // it.
        val currentlySelected = asset.relativePath == fullDir
        // The raw relative directory is used for the move, the label falls back to a friendly name
        val dirName = fullDir.removePrefix(saveDir)
        // For example, with saveDir "/s" and fullDir "/s" the label is "Home Directory", while
        // fullDir "/s/fav/" gives "/fav/".
        val path = dirName.ifEmpty { "Home Directory" }

        return ActionableTextListItem(
            text = BetterTextBuilder(activity).append("Move to: $path"),
            icon = if (currentlySelected) Icon(R.drawable.round_check_24) else null,
            onClickCallback = {
                if (currentlySelected) {
                    showSnackBar(activity, "Can't move file to current directory")
                } else {
                    scope.launch {
                        moveFileToNewSubDir(
                            activity,
                            asset,
                            fullDir,
                            dirName
                        )
                    }
                }
            }
        )
    }

    private fun moveFileToNewSubDir(activity: BaseActivity, asset: MediaAsset, path: String, displayPath: String) {
        scope.launch {
            // This suspends until the IO move finishes, so the view update always sees the move's
            // result.
            val result = moveFileWithCoroutine(activity, asset, path)
            updateViewAfterFileMove(activity, result, displayPath)
        }
    }

    private suspend fun moveFileWithCoroutine(activity: BaseActivity, asset: MediaAsset, path: String): Pair<Boolean, MediaAsset?> {
        return withContext(Dispatchers.IO) {
            // The move yields a success flag paired with the asset at its new location.
            moveFile(activity, asset, path)
        }
    }

    private suspend fun updateViewAfterFileMove(activity: BaseActivity, pair: Pair<Boolean, MediaAsset?>, displayPath: String) {
        withContext(Dispatchers.Main) {
            // Both a success flag and a new asset are required before the model is touched.
            if (pair.first && pair.second != null) {
                // Replace the moved asset in the viewer's list
                val newAssets = model?.assets?.value?.toMutableList() ?: mutableListOf()
                val assetIndex = model?.assetIndex?.value

                // The swap happens only for an in-range index; for example, index 3 with two
                // assets leaves the list unchanged, but the success snackbar still shows.
                if (assetIndex != null && assetIndex >= 0 && assetIndex < newAssets.size) {
                    newAssets[assetIndex] = pair.second!!
                    model?.assets?.value = newAssets
                }
                // The message joins the displayed directory and the new file name, for example
                // "/fav/" and "a.png" give "/fav/a.png".
                showSnackBar(activity, "File moved to $displayPath${pair.second?.fullFilename}")
            } else {
                showSnackBar(activity, "Failed to move file")
            }

            // The list is rebuilt after success or failure, so the checkmarks follow the file's
            // current location.
            onRefresh(activity)
        }
    }
}
