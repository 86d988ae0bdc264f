/*
 * Shows the saved media assets as a grid and builds a page title holding the focus and filtered
 * counts. It also offers menu actions to toggle filtered images, edit directory filters and change
 * column settings. The view binding is created in onCreateView and read through a getter that
 * fails while it is unset. onViewCreated observes the activity model: album-config changes rebuild
 * the grid layout manager, and asset changes call updateGallery, which pushes the focus assets
 * into the GalleryAdapter and refreshes the title. The filter dialog edits assetFilterStore and,
 * on dismiss, reloads saved assets on a coroutine before refreshing the grid on the main thread.
 */
package com.quamerel.fei.ui.pages

import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.assets.getFilteredAssets
import com.quamerel.fei.common.data.assets.getFocusAssets
import com.quamerel.fei.common.data.assets.initSavedMediaAssets
import com.quamerel.fei.common.data.store.AssetFilterStore
import com.quamerel.fei.common.data.store.assetFilterStore
import com.quamerel.fei.common.data.store.colorTheme
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.helpers.safeLet
import com.quamerel.fei.common.helpers.scope
import com.quamerel.fei.common.images.getAlternativeFavoriteDir
import com.quamerel.fei.common.images.getFavoriteDir
import com.quamerel.fei.common.images.getSaveDirPath
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.MediaAsset
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.common.records.allBoardIds
import com.quamerel.fei.common.settings.galleryLandscapeColumnCount
import com.quamerel.fei.common.settings.galleryPortraitColumnCount
import com.quamerel.fei.common.settings.galleryShowFileType
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.common.settings.imageWarningMessageInterval
import com.quamerel.fei.common.widgets.EnLinkMovementMethod
import com.quamerel.fei.databinding.PageGalleryBinding
import com.quamerel.fei.ui.list.ActionableTextListItem
import com.quamerel.fei.ui.list.BaseListItem
import com.quamerel.fei.ui.list.HeaderListItem
import com.quamerel.fei.ui.list.SliderSettingListItem
import com.quamerel.fei.ui.list.SwitchSettingFeedItem
import com.quamerel.fei.ui.list.shared.Icon
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GalleryPage : BasePage() {
    private var tempBinding: PageGalleryBinding? = null
    /**
     * The !! throws a NullPointerException if any member reads binding before onCreateView has
     * assigned tempBinding, so view work must stay inside the view lifecycle.
     */
    private val binding get() = tempBinding!!

    /**
     * The first line's label follows the filter setting, and the second line carries the other
     * label with the filtered count. For example, with the setting off, 0 focus and 4 filtered
     * assets, the result is Gallery, divider, 0, then a new line with Filtered, divider, 4.
     */
    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        val focusAssetsSize = getFocusAssets(activity).size
        val filteredAssetsSize = getFilteredAssets(activity).size
        val showFiltered = getSettings(activity).shouldShowFilteredGalleryImages()

        return BetterTextBuilder(activity).apply {
                if (showFiltered) append("Filtered")
                else append("Gallery")

                // The first count is left out only when the setting is off and both sizes are 0.
                // With 0 focus assets, it is written only when filtered assets exist or the
                // setting is on.
                if (focusAssetsSize == 0 && filteredAssetsSize > 0) {
                    appendDotDivider()
                        .append("0")
                } else if (focusAssetsSize > 0 || showFiltered) {
                    appendDotDivider()
                        .append(focusAssetsSize.toString())
                }

                if (showFiltered) {
                    appendNewLine()
                        .append("Gallery")
                        .appendDotDivider()
                        .append(filteredAssetsSize.toString())
                } else if (filteredAssetsSize > 0) {
                    appendNewLine()
                        .append("Filtered")
                        .appendDotDivider()
                        .append(filteredAssetsSize.toString())
                }
            }
    }

    override fun getMenuOptions(activity: BaseActivity): MenuBuilder {
        val settings = getSettings(activity)
        val menuBuilder = MenuBuilder(activity)

        // Only one of the show or hide options is added, chosen by the current setting. Both
        // callbacks call updateMenu, so the choice flips after each use.
        if (settings.shouldShowFilteredGalleryImages()) {
            menuBuilder.addHideFilteredImagesOption { hideFilteredImages() }
        } else {
            menuBuilder.addShowFilteredImagesOption { showFilteredImages() }
        }
        return menuBuilder
            .addFilterGalleryOption { openFilter() }
            .addGallerySettingOption { updateGalleryConfig() }
    }

    override fun onOrientationChange(isPortrait: Boolean) {
        // safeLet runs only when both a layout manager and an adapter are attached. The column
        // count here is 3 or 5, not the values from the gallery settings.
        safeLet(binding.gallery.layoutManager, binding.gallery.adapter) { layoutManager, adapter ->
            val newLayoutManager =
                GridLayoutManager(context, if (isPortrait) 3 else 5).apply {
                    // Passing the old manager's saved state into the new one keeps the scroll
                    // position across the swap.
                    onRestoreInstanceState(layoutManager.onSaveInstanceState())
                }

            binding.gallery.layoutManager = newLayoutManager
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToParent is false because the fragment machinery attaches the returned root
        // itself.
        tempBinding = PageGalleryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val theme = colorTheme

        binding.gallery.setBackgroundColor(theme.background)
        binding.galleryKicker.setTextColor(theme.insightComponent)
        binding.galleryKicker.setBackgroundColor(theme.componentBackground)

        // verticalScrollbarThumbDrawable exists only from API 29 (Q), so older devices keep the
        // default thumb.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.gallery.verticalScrollbarThumbDrawable =
                ColorDrawable(theme.accent)
        }

        // With no BaseActivity, the grid gets neither a layout manager nor an adapter, and
        // updateGallery later returns early.
        baseActivity?.also { activity ->
            activity.model.lastAlbumConfigModificationTime.observe(viewLifecycleOwner) {
                binding.gallery.layoutManager = getGridLayoutManager()
            }
            binding.gallery.layoutManager = getGridLayoutManager()
            binding.gallery.adapter = GalleryAdapter(activity) {
                openImageViewer(it)
            }

            // If the LiveData already holds a value, it is delivered as soon as the observer is
            // added, which fills the adapter without an explicit call.
            activity.model.lastAssetModificationTime.observe(viewLifecycleOwner) {
                updateGallery()
            }

            val focusAssetsSize = getFocusAssets(activity).size
            val filteredAssetsSize = getFilteredAssets(activity).size

            // getGalleryWarningCount yields a nullable value, and the banner is built only when it
            // is non-null. Dismissing stores warn plus the interval, so with warn at 3000 and an
            // interval of 3000 the warning stays silent until 6000.
            getSettings(activity).getGalleryWarningCount((focusAssetsSize + filteredAssetsSize).toLong())?.also { warn ->
                binding.galleryKicker.movementMethod = EnLinkMovementMethod.getInstance()
                binding.galleryKicker.text = BetterTextBuilder(activity)
                    .append("Warning:", isBold = true)
                    .appendSpace()
                    .append("This app tracks all files saved in the save directory. Having too many saved files would negatively impact app performance. Please consider moving them off of the device.")
                    .appendNewParagraph()
                    .append("Dismiss", isLink = true, onClick = {
                            // Silence the warning until another 3000 files have been saved
                            getSettings(activity).dismissGalleryWarningCount(warn + imageWarningMessageInterval)
                            binding.galleryKicker.visibility = View.GONE
                        })
                    .appendSpace()
                    .append("warning until you have saved more than ${warn + imageWarningMessageInterval} files.")
                    .build()
                // The kicker becomes visible only on this path, and the Dismiss callback hides it
                // again.
                binding.galleryKicker.visibility = View.VISIBLE
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // This rebuilds the manager from the settings-based column count but does not carry over
        // the scroll state, unlike onOrientationChange.
        binding.gallery.layoutManager = getGridLayoutManager()
    }

    override fun isActionBarScrollable() = true

    /**
     * The elvis return fires only when no adapter is attached. A non-GalleryAdapter adapter still
     * reaches updatePageTitle because also returns it non-null.
     */
    fun updateGallery() {
        baseActivity?.also { activity ->
            val focusAssets = getFocusAssets(activity)

            (binding.gallery.adapter)?.also { adapter ->
                if (adapter is GalleryAdapter) {
                    adapter.setImages(focusAssets)
                }
            } ?: return

            updatePageTitle()
        }
    }

    /**
     * When an asset has both oldFile and file, oldFile wins. An asset with neither opens nothing.
     */
    fun openImageViewer(imageAsset: MediaAsset) {
        baseActivity?.also { activity ->
            if (imageAsset.oldFile != null) {
                activity.openPage(PageContextBuilder(PageType.MEDIA_VIEWER, Source.FEI).apply {
                    setOldFile(imageAsset.oldFile)
                }.build())
            } else if (imageAsset.file != null) {
                activity.openPage(PageContextBuilder(PageType.MEDIA_VIEWER, Source.FEI).apply {
                    setFile(imageAsset.file)
                }.build())
            }
        }
    }

    /**
     * The dialog is shown through executeWithReadWritePermission, so it depends on that helper's
     * permission handling.
     */
    fun openFilter() {
        baseActivity?.also { activity ->
            activity.executeWithReadWritePermission {
                showSaveLocationFilterDialog(activity)
            }
        }
    }

    /**
     * The setting is changed first so that updateGallery, updateMenu and updatePageTitle all read
     * the new value.
     */
    fun showFilteredImages() {
        baseActivity?.also { activity ->
            getSettings(activity).showFilteredGalleryImages()
            updateGallery()
            updateMenu()
            updatePageTitle()
        }
    }

    /**
     * This mirrors showFilteredImages, with the same order of steps.
     */
    fun hideFilteredImages() {
        baseActivity?.also { activity ->
            getSettings(activity).hideFilteredGalleryImages()
            updateGallery()
            updateMenu()
            updatePageTitle()
        }
    }

    /**
     * The dialog silently does nothing when assetFilterStore is null.
     */
    private fun showSaveLocationFilterDialog(activity: BaseActivity) {
        val saveLocation = getSaveDirPath(activity)
        val assetFilterStore = assetFilterStore ?: return

        // removePrefix turns the favorite paths into keys relative to the save directory, like the
        // "boardId/" keys below. A path that does not start with the save location is kept whole.
        val favoriteDir = getFavoriteDir(activity).removePrefix(saveLocation)
        val altFavoriteDir = getAlternativeFavoriteDir(activity).removePrefix(saveLocation)

        // The flag is captured by every row's callback, so a reload happens only if at least one
        // toggle occurred while the dialog was open.
        var isChanged = false

        val onChanged: () -> Unit = {
            isChanged = true
        }

        val items = mutableListOf<BaseListItem>(
            HeaderListItem(BetterTextBuilder(activity).append("Favorites")),
            getFilterDirectoryItem(activity, assetFilterStore, favoriteDir, onChanged),
            getFilterDirectoryItem(activity, assetFilterStore, altFavoriteDir, onChanged),
        )

        items.add(HeaderListItem(BetterTextBuilder(activity).append("Boards")))
        // Each board gets one toggle row, keyed by its id followed by a slash.
        allBoardIds.forEach { boardId ->
            items.add(
                getFilterDirectoryItem(
                    activity,
                    assetFilterStore,
                    "$boardId/",
                    onChanged,
                ),
            )
        }

        DialogListPage.openDialogListPage(activity, "Directory Filters", items, onDismissCallback = {
            if (isChanged) {
                // Reload the saved assets in the background, then refresh the gallery on the main thread
                scope.launch {
                    initSavedMediaAssets(activity)

                    withContext(Dispatchers.Main) {
                        updateGallery()
                    }
                }
            }
        })
    }

    /**
     * The initial icon reflects the store at build time. Each click flips both the stored filter
     * and the icon, redraws the row and reports the change.
     */
    private fun getFilterDirectoryItem(
        activity: BaseActivity,
        assetFilterStore: AssetFilterStore,
        directory: String,
        isChangeCallback: () -> Unit,
    ) = ActionableTextListItem(
        BetterTextBuilder(activity).append(directory),
        icon =
            if (assetFilterStore.isAssetFiltered(directory)) {
                Icon(R.drawable.round_visibility_off_24)
            } else {
                Icon(R.drawable.round_visibility_24)
            },
        onClickCallback = {
            if (assetFilterStore.isAssetFiltered(directory)) {
                assetFilterStore.removeDirectoryAssetFilter(directory)
                it.icon = Icon(R.drawable.round_visibility_24)
            } else {
                assetFilterStore.saveDirectoryAssetFilter(directory)
                it.icon = Icon(R.drawable.round_visibility_off_24)
            }

            it.notifyItemChange()
            isChangeCallback()
        },
    )

    /**
     * The portrait slider spans 2 to 5 columns and the landscape slider 3 to 8. Every control
     * calls notifyAlbumConfigChange on the dialog's activity when it is open.
     */
    fun updateGalleryConfig() {
        baseActivity?.also { activity ->
            val actions = listOf<BaseListItem>(
                SliderSettingListItem(
                    galleryPortraitColumnCount,
                    2,
                    5,
                    { value ->
                        BetterTextBuilder(activity).append("Number of columns to display in gallery in portrait mode: $value")
                    },
                    { value ->
                        DialogListPage.getDialogActivity()?.notifyAlbumConfigChange()
                    },
                ),
                SliderSettingListItem(
                    galleryLandscapeColumnCount,
                    3,
                    8,
                    { value ->
                        BetterTextBuilder(activity).append("Number of columns to display in gallery in landscape mode: $value")
                    },
                    { value ->
                        DialogListPage.getDialogActivity()?.notifyAlbumConfigChange()
                    },
                ),
                SwitchSettingFeedItem(
                    galleryShowFileType,
                    title = BetterTextBuilder(activity).append("Show file type"),
                    onChange = {
                        DialogListPage.getDialogActivity()?.notifyAlbumConfigChange()
                    }
                )
            )

            // The dismiss callback is empty because each control acts through its own change
            // callback.
            DialogListPage.openDialogListPage(activity, "Gallery Settings", actions, onDismissCallback = { })
        }
    }

    /**
     * This returns null when there is no activity, and assigning null detaches the grid's layout
     * manager. The stored column count is converted with toInt before building the grid.
     */
    private fun getGridLayoutManager(): GridLayoutManager? {
        return baseActivity?.let {
            val settings = getSettings(it)
            val columns =
                if (isPortrait()) {
                    settings.getGalleryPortraitColumnCount()
                } else {
                    settings.getGalleryLandscapeColumnCount()
                }

            GridLayoutManager(it, columns.toInt())
        }
    }
}
