/*
 * Exposes the app's settings as typed queries and commands over a set of named setting objects,
 * each read with getValue(context) and written with setValue(context, value). Most queries compare
 * a stored DefinedValue with a single constant, so any stored value other than the one tested
 * yields false. A few methods scale or clamp numbers, or rebuild Board, Filter and Username
 * objects from stored items. Settings keeps no state beyond the Context, and every call reads the
 * setting afresh, with no caching. The version tooltip and rating prompt checks also write back,
 * so calling them changes the answer to the next call. Color themes and remote config pass through
 * Moshi adapters, and any failure becomes null or is ignored.
 */
package com.quamerel.fei.common.settings

import android.content.Context
import com.quamerel.fei.common.data.core.ColorThemeUrn
import com.quamerel.fei.common.data.store.ColorThemeEntry
import com.quamerel.fei.common.data.store.ColorThemeStore
import com.quamerel.fei.common.helpers.moshi
import com.quamerel.fei.common.records.Board
import com.quamerel.fei.common.records.Filter
import com.quamerel.fei.common.services.RemoteConfig
import com.quamerel.fei.ui.pages.Username
import kotlin.math.max
import kotlin.math.min

/**
 * This class handles the logic to read and write the app settings.
 */
class Settings(val context: Context) {

  /**
   * Rebuilds each stored item as a new Board from its data(); an empty stored list gives an empty
   * result.
   */
  fun getSavedBoards(): List<Board> {
    return savedBoards.getValue(context)
      .map { Board(data = it.data()) }
  }

  /**
   * Replaces the whole stored list at once; there is no per-item add or remove for saved boards,
   * unlike the favourites below.
   */
  fun setSavedBoards(boards: List<Board>) {
    savedBoards.setValue(context, boards)
  }

  fun getHomeBoard(): Board {
    return homeBoard.getValue(context)
  }

  fun setHomeBoard(board: Board) {
    homeBoard.setValue(context, board)
  }

  /**
   * True only for ON; OFF or any other stored value keeps NSFW boards hidden.
   */
  fun shouldShowNsfwBoards(): Boolean {
    return DefinedValue.ON == showNsfwBoards.getValue(context)
  }

  fun getSaveLocation(): String {
    return saveLocation.getValue(context)
  }

  fun setSaveLocation(location: String) {
    saveLocation.setValue(context, location)
  }

  fun shouldNotSaveFileIfItAlreadyExists(): Boolean {
    return DefinedValue.ON == avoidDuplicateFiles.getValue(context)
  }

  /**
   * The three filename checks read the same setting and test different constants, so at most one
   * of them is true; a stored value that matches none makes all three false.
   */
  fun shouldSaveFileUsingId(): Boolean {
    return DefinedValue.SAVE_USING_ID == filenameToUseWhenSaving.getValue(context)
  }

  fun shouldSaveFileUsingFilename(): Boolean {
    return DefinedValue.SAVE_USING_FILENAME == filenameToUseWhenSaving.getValue(context)
  }

  fun shouldSaveFileUsingIdAndFilename(): Boolean {
    return DefinedValue.SAVE_USING_ID_AND_FILENAME == filenameToUseWhenSaving.getValue(context)
  }

  fun shouldSaveFileInBoardSubdirectories(): Boolean {
    return DefinedValue.ON == saveFileInBoardSubdir.getValue(context)
  }

  /**
   * ON and ON_WITH_THREAD_TITLE are separate values of one setting, so this check and the next are
   * never both true.
   */
  fun shouldSaveFileInThreadSubdirectories(): Boolean {
    return DefinedValue.ON == saveFileInThreadSubDir.getValue(context)
  }

  fun shouldSaveFileInThreadSubdirectoriesWithTitle(): Boolean {
    return DefinedValue.ON_WITH_THREAD_TITLE == saveFileInThreadSubDir.getValue(context)
  }

  /**
   * The size getters return the stored number as is, with no range check, unlike getVideoVolume.
   */
  fun getThumbnailImageSize(): Long {
    return thumbnailImageSize.getValue(context)
  }

  fun getCommentHeaderTextSize(): Long {
    return commentHeaderTextSize.getValue(context)
  }

  fun getThreadHeaderTextSize(): Long {
    return threadHeaderTextSize.getValue(context)
  }

  fun getCommentTextSize(): Long {
    return commentTextSize.getValue(context)
  }

  fun getThreadTextSize(): Long {
    return threadTextSize.getValue(context)
  }

  fun shouldShowImageViewerTooltip(): Boolean {
    return showImageViewerTooltip.getValue(context) == DefinedValue.ON
  }

  /**
   * Writes OFF, so shouldShowImageViewerTooltip returns false from then on until the setting is
   * set to ON again.
   */
  fun alwaysHideImageViewerTooltip() {
    return showImageViewerTooltip.setValue(context, DefinedValue.OFF)
  }

  fun shouldShowSwipeToDismissTooltip(): Boolean {
    return showSwipeToDismissTooltip.getValue(context) == DefinedValue.ON
  }

  fun alwaysHideSwipeToDismissTooltip() {
    return showSwipeToDismissTooltip
      .setValue(context, DefinedValue.OFF)
  }

  /**
   * Writes back the setting's own defaultString rather than a fixed constant, so the reset follows
   * whatever default that setting declares.
   */
  fun resetShowMessageFromDeveloperTooltip() {
    showMessageFromDeveloper.setValue(context, showMessageFromDeveloper.defaultString)
  }

  fun resetVersionToolTip() {
    showVersionToolTip.setValue(context, showVersionToolTip.defaultString)
  }

  /**
   * Use this method to show some information to existing users
   */
  fun shouldShowVersionToolTip(): Boolean {
    // Reads and writes in one call: when the stored string differs from "3.0.110", it stores that
    // string and returns true, so the next call returns false. resetVersionToolTip restores the
    // default string, which makes the next call true again unless that default equals "3.0.110".
    return if (showVersionToolTip.getValue(context) != "3.0.110") {
      showVersionToolTip.setValue(context, "3.0.110")
      true
    } else {
      false
    }
  }

  fun shouldHighlightCardOnInteraction(): Boolean {
    return highlightCardOnInteraction.getValue(context) == DefinedValue.ON
  }

  fun shouldSaveMediaViewerPosition(): Boolean {
    return saveMediaViewerPosition.getValue(context) == DefinedValue.ON
  }

  fun shouldShowSearchFeedFab(): Boolean {
    return showSearchFab.getValue(context) == DefinedValue.ON
  }

  fun shouldShowFeedRefreshFab(): Boolean {
    return showRefreshFab.getValue(context) == DefinedValue.ON
  }

  fun shouldShowFeedEditFab(): Boolean {
    return showEditFab.getValue(context) == DefinedValue.ON
  }

  fun shouldShowAlbumFab(): Boolean {
    return showAlbumFab.getValue(context) == DefinedValue.ON
  }

  fun shouldShowScrollUpFab(): Boolean {
    return showScrollUpFab.getValue(context) == DefinedValue.ON
  }

  fun shouldShowFeedGoToNewFab(): Boolean {
    return showFeedGoToNewFab.getValue(context) == DefinedValue.ON
  }

  fun shouldShowScrollDownFab(): Boolean {
    return showScrollDownFab.getValue(context) == DefinedValue.ON
  }

  fun shouldShowNavGallery(): Boolean {
    return showNavGallery.getValue(context) == DefinedValue.ON
  }

  fun shouldShowNavBookmark(): Boolean {
    return showNavBookmark.getValue(context) == DefinedValue.ON
  }

  fun shouldShowNavHistory(): Boolean {
    return showNavHistory.getValue(context) == DefinedValue.ON
  }

  fun shouldShowNavPopular(): Boolean {
    return showNavPopular.getValue(context) == DefinedValue.ON
  }

  fun shouldShowNavPosts(): Boolean {
    return showNavPosts.getValue(context) == DefinedValue.ON
  }

  fun shouldShowNavContact(): Boolean {
    return showNavContact.getValue(context) == DefinedValue.ON
  }

  fun shouldShowNavData(): Boolean {
    return showNavData.getValue(context) == DefinedValue.ON
  }

  fun shouldShowNavExplore(): Boolean {
    return showNavExplore.getValue(context) == DefinedValue.ON
  }

  fun shouldShowNavDonate(): Boolean {
    return showNavDonate.getValue(context) == DefinedValue.ON
  }

  fun shouldShowSpoilers(): Boolean {
    return showSpoilers.getValue(context) == DefinedValue.ON
  }

  /**
   * Both clear-pages checks test only CLEAR_ALL_PAGES; every other stored value returns false.
   */
  fun shouldClearAllPagesOnHomePress(): Boolean {
    return clearPagesOnHomePress.getValue(context) == DefinedValue.CLEAR_ALL_PAGES
  }

  fun shouldClearAllPagesOnBackPress(): Boolean {
    return clearPagesOnBackPress.getValue(context) == DefinedValue.CLEAR_ALL_PAGES
  }

  fun shouldShowDismissPageTooltip(): Boolean {
    return shouldShowDismissPageToolTip.getValue(context) == DefinedValue.ON
  }

  /**
   * Writes OFF, so shouldShowDismissPageTooltip stays false afterwards.
   */
  fun disableDismissPageTooltip() {
    return shouldShowDismissPageToolTip.setValue(context, DefinedValue.OFF)
  }

  /**
   * Rebuilds each stored item as a Filter from its data(), in the same way as getSavedBoards.
   */
  fun getFilter(): List<Filter> {
    return galleryFilterSet.getValue(context)
      .map { Filter(data = it.data()) }
  }

  fun setFilter(filters: List<Filter>) {
    return galleryFilterSet.setValue(context, filters)
  }

  fun shouldShowRatingPrompt(): Boolean {
    // Only PROMPT_LATER allows a prompt; setRatingPromptNever and setRatingPromptSuccess store
    // other values, which stop prompting until PROMPT_LATER is stored again.
    if (ratingPromptPreference.getValue(context) != DefinedValue.PROMPT_LATER) return false

    // Zero means no time has been recorded yet, so the current time becomes the starting point; on
    // that first call the check below is false, because the stored time plus the delay still lies
    // in the future.
    if (lastRatingPromptedAt.getValue(context) == 0L) {
      lastRatingPromptedAt.setValue(context, System.currentTimeMillis())
    }

    // ratingPromptDelay is 259200000 ms, 72 hours, so the prompt shows once three days have passed
    // since the stored time; updatePromptTime restarts that wait.
    return lastRatingPromptedAt.getValue(context) + ratingPromptDelay < System.currentTimeMillis()
  }

  fun setRatingPromptNever() {
    return ratingPromptPreference.setValue(context, DefinedValue.PROMPT_NEVER)
  }

  fun setRatingPromptSuccess() {
    return ratingPromptPreference.setValue(context, DefinedValue.PROMPT_SUCCESS)
  }

  /**
   * Restarts the wait from now, so shouldShowRatingPrompt stays false for another full delay.
   */
  fun updatePromptTime() {
    lastRatingPromptedAt.setValue(context, System.currentTimeMillis())
  }

  fun shouldLongPressOnThumbnailToSave(): Boolean {
    return longPressOnThumbnailToSave.getValue(context) == DefinedValue.ON
  }

  fun shouldLongPressOnImageToSave(): Boolean {
    return longPressOnFileToSave.getValue(context) == DefinedValue.ON
  }

  /**
   * Returns the raw DefinedValue so the caller can branch on every location option instead of on a
   * boolean.
   */
  fun getFabLocationPreference(): DefinedValue {
    return fabLocationPreference.getValue(context)
  }

  fun shouldShowThumbnailCarousel(): Boolean {
    return showThumbnailCarousel.getValue(context) == DefinedValue.ON
  }

  /**
   * The value is stored as a whole percentage and divided by 100, so 75 gives 0.75; there is no
   * clamping, so a stored 150 would give 1.5. The next two alpha getters work the same way.
   */
  fun getFeedThumbnailAlpha(): Float {
    return feedThumbnailAlpha.getValue(context).toFloat() / 100
  }

  fun getMediaAssetViewerImageAlpha(): Float {
    return mediaAssetViewerImageAlpha.getValue(context).toFloat() / 100
  }

  fun getGalleryThumbnailAlpha(): Float {
    return galleryThumbnailAlpha.getValue(context).toFloat() / 100
  }

  fun shouldShowExitConfirmationMessage(): Boolean {
    return shouldShowExitConfirmationMessage.getValue(context) == DefinedValue.ON
  }

  fun disableShowExitConfirmationMessage() {
    shouldShowExitConfirmationMessage.setValue(context, DefinedValue.OFF)
  }

  /**
   * SWIPE_RIGHT and SWIPE_RIGHT_EDGE are distinct values of one setting, so this check and the
   * next are never both true.
   */
  fun isPageSwipeDirectionRight(): Boolean {
    return swipeDirection.getValue(context) == DefinedValue.SWIPE_RIGHT
  }

  fun isPageSwipeDirectionRightEdge(): Boolean {
    return swipeDirection.getValue(context) == DefinedValue.SWIPE_RIGHT_EDGE
  }

  fun shouldUseTitleForSearchEngine(): Boolean {
    return useTitleSearchEngine.getValue(context) == DefinedValue.ON
  }

  /**
   * Each engine check compares the same setting with one constant, so at most one is true; none of
   * them consults useTitleSearchEngine.
   */
  fun shouldUseGoogleTitleSearchEngine(): Boolean {
    return titleSearchEngine.getValue(context) == DefinedValue.GOOGLE_ENGINE
  }

  fun shouldUseBingTitleSearchEngine(): Boolean {
    return titleSearchEngine.getValue(context) == DefinedValue.BING_ENGINE
  }

  fun shouldUseDuckDuckGoTitleSearchEngine(): Boolean {
    return titleSearchEngine.getValue(context) == DefinedValue.DUCK_DUCK_GO_ENGINE
  }

  fun shouldUseBraveTitleSearchEngine(): Boolean {
    return titleSearchEngine.getValue(context) == DefinedValue.BRAVE_ENGINE
  }

  fun shouldShowFilteredGalleryImages(): Boolean {
    return showFilteredGalleryImages.getValue(context) == DefinedValue.ON
  }

  /**
   * The setter pair writes ON or OFF directly, so these two methods override whatever the settings
   * screen last stored.
   */
  fun showFilteredGalleryImages() {
    showFilteredGalleryImages.setValue(context, DefinedValue.ON)
  }

  fun hideFilteredGalleryImages() {
    showFilteredGalleryImages.setValue(context, DefinedValue.OFF)
  }

  fun isAutoRefreshEnabled(): Boolean {
    return autoRefresh.getValue(context) == DefinedValue.ON
  }

  /**
   * Multiplies the stored number by 30, so a stored 4 gives 120; the result is returned even when
   * isAutoRefreshEnabled is false.
   */
  fun getAutoRefreshWaitTime(): Long {
    return autoRefreshWaitTime.getValue(context) * 30
  }

  fun shouldLockSelectedPage(): Boolean {
    return lockSelectedPage.getValue(context) == DefinedValue.ON
  }

  fun enableLockSelectedPage() {
    return lockSelectedPage.setValue(context, DefinedValue.ON)
  }

  fun disableLockSelectedPage() {
    return lockSelectedPage.setValue(context, DefinedValue.OFF)
  }

  fun shouldOnlyShowSafeContent(): Boolean {
    // The stored value is a string and counts only if it parses as an Int no greater than 610, so
    // "600" gives true and "700" gives false. A non-numeric string makes toIntOrNull return null,
    // and the == true comparison then gives false.
    return hardRemoveVersionNumber.getValue(context).toIntOrNull()?.let { it <= 610 } == true
  }

  fun getScoopedStorageLocation(): String {
    return scoopedStorageLocation.getValue(context)
  }

  fun setScoopedStorageLocation(saveDir: String) {
    scoopedStorageLocation.setValue(context, saveDir)
  }

  /**
   * Each file type has its own setting, so the subdirectory choices for jpg, png, gif, webm and
   * mp4 are independent of one another.
   */
  fun shouldSaveJpgInSubdirectory(): Boolean {
    return saveJpgInSubDir.getValue(context) == DefinedValue.ON
  }

  fun shouldSavePngInSubdirectory(): Boolean {
    return savePngInSubDir.getValue(context) == DefinedValue.ON
  }

  fun shouldSaveGifInSubdirectory(): Boolean {
    return saveGifInSubDir.getValue(context) == DefinedValue.ON
  }

  fun shouldSaveWebmInSubdirectory(): Boolean {
    return saveWebmInSubDir.getValue(context) == DefinedValue.ON
  }

  fun shouldSaveMp4InSubdirectory(): Boolean {
    return saveMp4InSubDir.getValue(context) == DefinedValue.ON
  }

  fun shouldClearImageCacheOnExit(): Boolean {
    return clearImageCacheOnExit.getValue(context) == DefinedValue.ON
  }

  fun shouldSyncFeedWithImageViewer(): Boolean {
    return syncFeedWithImageViewer.getValue(context) == DefinedValue.ON
  }

  /**
   * Returns the current count rounded down to a multiple of 3000, or null. A warning needs more
   * than 9000 images and a stored last-warning value below the current count. With 10500 images
   * and 0 stored, Long division gives 10500 / 3000 = 3, so the result is 9000. With 8000 images
   * the result is null whatever is stored.
   */
  fun getGalleryWarningCount(currentImageCount: Long): Long? {
    val sumToWarnUser: Long = 3000

    val lastWarningCount = galleryStorageWarning.getValue(context)

    if (currentImageCount > 9000 && lastWarningCount < currentImageCount) {
      return (currentImageCount / sumToWarnUser) * sumToWarnUser
    }

    return null
  }

  fun dismissGalleryWarningCount(currentImageCount: Long) {
    val sumToWarnUser: Long = 3000

    // Stores the same rounded value that getGalleryWarningCount returns, so 14000 images stores
    // 12000.
    galleryStorageWarning.setValue(context, (currentImageCount / sumToWarnUser) * sumToWarnUser)
  }

  fun shouldSaveReadHistory(): Boolean {
    return saveReadHistory.getValue(context) == DefinedValue.ON
  }

  fun getSaveFileOrder(): DefinedValue {
    return saveSubdirectoryOrder.getValue(context)
  }

  /**
   * Returned as stored, with no lower or upper bound applied.
   */
  fun getPageOffScreenLimit(): Long {
    return mediaViewerOffScreenPageLimit.getValue(context)
  }

  fun isTermsOfServerAccepted(): Boolean {
    return submissionPageTermsOfServiceAcceptance.getValue(context) == DefinedValue.ACCEPTED
  }

  fun acceptTermsOfService() {
    return submissionPageTermsOfServiceAcceptance.setValue(context, DefinedValue.ACCEPTED)
  }

  /**
   * Rebuilds each stored item as a Username from its data(); setLastUsernames replaces the whole
   * list.
   */
  fun getLastUsedUsernames(): List<Username> {
    return lastUsedUsername.getValue(context)
      .map { Username(it.data()) }
  }

  fun setLastUsernames(usernames: List<Username>) {
    lastUsedUsername.setValue(context, usernames)
  }

  fun shouldAutoUpdateBookmarks(): Boolean {
    return autoUpdateBookmarks.getValue(context) == DefinedValue.ON
  }

  fun enableAutoUpdateBookmarks() {
    autoUpdateBookmarks.setValue(context, DefinedValue.ON)
  }

  fun disableAutoUpdateBookmarks() {
    autoUpdateBookmarks.setValue(context, DefinedValue.OFF)
  }

  fun shouldSavePostToBookmarkPage(): Boolean {
    return shouldSavePostToBookmarkPage.getValue(context) == DefinedValue.ON
  }

  fun shouldSavePostToPostPage(): Boolean {
    return shouldSavePostToPostPage.getValue(context) == DefinedValue.ON
  }

  fun shouldFixHistoryCardInPlace(): Boolean {
    return shouldFixHistoryCardInPlaceWhenClicked.getValue(context) == DefinedValue.ON
  }

  fun getAttachmentFilenamePreference(): DefinedValue {
    return attachmentFilenamePreference.getValue(context)
  }

  /**
   * The preference has three states: ON and OFF decide directly, while MANUAL defers to the
   * separate playVideoWhenReady setting that the two setters below change. Any other stored value
   * yields false.
   */
  fun shouldPlayVideoWhenReady(): Boolean {
    return when (playVideoWhenReadyPreference.getValue(context)) {
      DefinedValue.ON -> true
      DefinedValue.OFF -> false
      DefinedValue.MANUAL -> {
        playVideoWhenReady.getValue(context) == DefinedValue.ON
      }
      else -> false
    }
  }

  /**
   * This value affects the result only while the preference is MANUAL; under ON or OFF it is
   * ignored.
   */
  fun setShouldPlayVideoWhenReadyOn() {
    playVideoWhenReady.setValue(context, DefinedValue.ON)
  }

  fun setShouldPlayVideoWhenReadyOff() {
    playVideoWhenReady.setValue(context, DefinedValue.OFF)
  }

  /**
   * Returns true if the video should play audio when ready.
   */
  fun shouldPlayVideoAudioWhenReady(): Boolean {
    // Uses the same three-state lookup as shouldPlayVideoWhenReady, with MANUAL reading
    // playVideoAudioWhenReady.
    return when (playVideoAudioWhenReadyPreference.getValue(context)) {
      DefinedValue.ON -> true
      DefinedValue.OFF -> false
      DefinedValue.MANUAL -> {
        playVideoAudioWhenReady.getValue(context) == DefinedValue.ON
      }
      else -> false
    }
  }

  /**
   * Sets the video to play audio when ready
   */
  fun setShouldPlayVideoAudioWhenReadyOn() {
    // This value takes effect only while the audio preference is MANUAL.
    playVideoAudioWhenReady.setValue(context, DefinedValue.ON)
  }

  /**
   * Sets the video to not play audio when ready
   */
  fun setShouldPlayVideoAudioWhenReadyOff() {
    playVideoAudioWhenReady.setValue(context, DefinedValue.OFF)
  }

  /**
   * Returns true if the video controller should show when ready.
   */
  fun shouldShowVideoControllerWhenReady(): Boolean {
    // Uses the same three-state lookup, with MANUAL reading showVideoControllerWhenReady and any
    // unknown value hiding the controller.
    return when (showVideoControllerWhenReadyPreference.getValue(context)) {
      DefinedValue.ON -> true
      DefinedValue.OFF -> false
      DefinedValue.MANUAL -> {
        showVideoControllerWhenReady.getValue(context) == DefinedValue.ON
      }
      else -> false
    }
  }

  /**
   * Sets the video controller to show when ready
   */
  fun setShowVideoControllerWhenReadyOn() {
    showVideoControllerWhenReady.setValue(context, DefinedValue.ON)
  }

  /**
   * Sets the video controller to not show when ready
   */
  fun setShowVideoControllerWhenReadyOff() {
    showVideoControllerWhenReady.setValue(context, DefinedValue.OFF)
  }

  /**
   * Rebuilds each stored item as a Board from its data(); the add and remove methods below go
   * through this list.
   */
  fun getFavouriteBoards(): List<Board> {
    return favouriteBoards.getValue(context)
      .map { Board(data = it.data()) }
  }
  fun removeFavouriteBoard(board: Board) {
    // List minus removes only the first element that equals board; if none matches, the unchanged
    // list is written back.
    val newFavouriteBoards = getFavouriteBoards() - board
    favouriteBoards.setValue(context, newFavouriteBoards)
  }

  fun addFavouriteBoard(board: Board) {
    // Removes an existing equal entry and puts board first, so re-adding a favourite moves it to
    // the front instead of duplicating it; for example, adding B to [A, B, C] gives [B, A, C].
    val newFavouriteBoards = listOf(board) + (getFavouriteBoards() - board)
    return favouriteBoards.setValue(context, newFavouriteBoards)
  }

  fun isDevModeEnabled(): Boolean {
    return isDevModeEnabled.getValue(context) == DefinedValue.ON
  }

  fun shouldFilterForRelevantCommentsInSidePanel(): Boolean {
    return filterForRelevantCommentsInSidePanel.getValue(context) == DefinedValue.ON
  }

  fun shouldSnapCarouselThumbnailToFocus(): Boolean {
    return snapCarouselThumbnailToFocus.getValue(context) == DefinedValue.ON
  }

  /**
   * Fixed to true; no setting is read.
   */
  fun shouldSaveCardFeedPosition(): Boolean {
    return true
  }

  fun shouldLoopVideo(): Boolean {
    return loopVideoPlayer.getValue(context) == DefinedValue.ON
  }

  fun shouldCropAlbumThumbnailImage(): Boolean {
    return cropAlbumThumbnailImage.getValue(context) == DefinedValue.ON
  }

  fun showFileTypeInCommentAlbumView(): Boolean {
    return showFileTypeInCommentAlbumView.getValue(context) == DefinedValue.ON
  }

  /**
   * The column counts are returned as stored, with no check that they are positive.
   */
  fun getCommentAlbumPortraitColumnCount(): Long {
    return commentAlbumPortraitColumnCount.getValue(context)
  }

  fun getCommentAlbumLandscapeColumnCount(): Long {
    return commentAlbumLandscapeColumnCount.getValue(context)
  }

  fun getGalleryPortraitColumnCount(): Long {
    return galleryPortraitColumnCount.getValue(context)
  }

  fun getGalleryLandscapeColumnCount(): Long {
    return galleryLandscapeColumnCount.getValue(context)
  }

  fun getStoredCurrentColorThemeUrn(): ColorThemeUrn {
    // The URN is kept in its toString() form and parsed back with ColorThemeUrn.fromString on each
    // read.
    return ColorThemeUrn.fromString(storedCurrentColorThemeUrn.getValue(context))
  }

  fun setStoredCurrentColorThemeUrn(urn: ColorThemeUrn) {
    storedCurrentColorThemeUrn.setValue(context, urn.toString())
  }

  fun getStoredCurrentColorTheme(): ColorThemeEntry? {
    // Any exception from reading or parsing the stored JSON becomes null, and fromJson can also
    // return null itself, so callers must handle a missing theme.
    return try {
      ColorThemeStore.adapter.fromJson(storedCurrentColorThemeJsonString.getValue(context))
    } catch (error: Exception) {
      null
    }
  }

  /**
   * @param colorTheme will be serialized to JSON which will be a big string we need to store.
   */
  fun setStoredCurrentColorTheme(colorTheme: ColorThemeEntry) {
    // On a serialization error nothing is written, so the previously stored JSON stays in place.
    try {
      val jsonString = ColorThemeStore.adapter.toJson(colorTheme)
      storedCurrentColorThemeJsonString.setValue(context, jsonString)
    } catch (error: Exception) {
      // NOT IMPORTANT
    }
  }

  fun getStoredCurrentDarkColorThemeUrn(): ColorThemeUrn {
    // The dark theme URN is stored apart from the light one, so setting one never overwrites the
    // other.
    return ColorThemeUrn.fromString(storedCurrentDarkColorThemeUrn.getValue(context))
  }

  fun setStoredCurrentDarkColorThemeUrn(urn: ColorThemeUrn) {
    storedCurrentDarkColorThemeUrn.setValue(context, urn.toString())
  }

  fun getStoredCurrentDarkColorTheme(): ColorThemeEntry? {
    return try {
      // Behaves like getStoredCurrentColorTheme but reads the dark theme JSON; parse failures
      // become null.
      ColorThemeStore.adapter.fromJson(storedCurrentDarkColorThemeJsonString.getValue(context))
    } catch (error: Exception) {
      null
    }
  }

  /**
   * @param colorTheme will be serialized to JSON which will be a big string we need to store.
   */
  fun setStoredCurrentDarkColorTheme(colorTheme: ColorThemeEntry) {
    // A serialization error leaves the previously stored dark theme JSON untouched.
    try {
      val jsonString = ColorThemeStore.adapter.toJson(colorTheme)
      storedCurrentDarkColorThemeJsonString.setValue(context, jsonString)
    } catch (error: Exception) {
      // NOT IMPORTANT
    }
  }

  /**
   * All four snack bar checks read one setting, so at most one is true; SHOW_ALL_OPTIONS is a
   * separate value, not implied by the other three.
   */
  fun shouldShowSnackBarAllOptionOnImageSave(): Boolean {
    return onFileSaveSnackBarOption.getValue(context) == DefinedValue.SHOW_ALL_OPTIONS
  }

  fun shouldShowDeleteOptionOnImageSave(): Boolean {
    return onFileSaveSnackBarOption.getValue(context) == DefinedValue.DELETE_FILE
  }

  fun shouldShowMoveToFavoriteOptionOnImageSave(): Boolean {
    return onFileSaveSnackBarOption.getValue(context) == DefinedValue.MOVE_FILE_TO_FAVORITE
  }

  fun shouldShowMoveToAltFavoriteOptionOnImageSave(): Boolean {
    return onFileSaveSnackBarOption.getValue(context) == DefinedValue.MOVE_FILE_TO_ALTERNATIVE_FAVORITE
  }

  fun shouldDoNothingOnLongPress(): Boolean {
    // OFF here means doing nothing on long press; the four long-press checks are mutually
    // exclusive, and a value matching none makes all of them false.
    return onThreadCardLongPress.getValue(context) == DefinedValue.OFF
  }

  fun shouldShowAlbumOnLongPress(): Boolean {
    return onThreadCardLongPress.getValue(context) == DefinedValue.OPEN_ALBUM
  }

  fun shouldBlockThreadOnLongPress(): Boolean {
    return onThreadCardLongPress.getValue(context) == DefinedValue.BLOCK_THREAD
  }

  fun shouldPinThreadToTopOnLongPress(): Boolean {
    return onThreadCardLongPress.getValue(context) == DefinedValue.PIN_TO_TOP
  }

  fun isFirstAppOpen(): Boolean {
    // Becomes false for good once setNotFirstAppOpen writes OFF.
    return isFirstTimeAppOpen.getValue(context) == DefinedValue.ON
  }

  fun setNotFirstAppOpen() {
    isFirstTimeAppOpen.setValue(context, DefinedValue.OFF)
  }

  fun shouldUseDarkMode(): Boolean {
    // Reads only the manual choice; shouldApplyPhonePreferenceToApp is a separate setting, and
    // this method does not combine the two.
    return manuallyUseDarkColorTheme.getValue(context) == DefinedValue.ON
  }

  fun shouldApplyPhonePreferenceToApp(): Boolean {
    return colorThemeModePhonePreferences.getValue(context) == DefinedValue.ON
  }

  fun setManuallyUseDarkColorTheme() {
    manuallyUseDarkColorTheme.setValue(context, DefinedValue.ON)
  }

  fun setManuallyUseLightColorTheme() {
    manuallyUseDarkColorTheme.setValue(context, DefinedValue.OFF)
  }

  fun isThreadLocationTrackingEnabled(): Boolean {
    return enableThreadLocationTracking.getValue(context) == DefinedValue.ON
  }

  fun shouldShowTipsForWebSubmissionPage(): Boolean {
    return showTipsForWebSubmissionPage.getValue(context) == DefinedValue.ON
  }

  fun showTipsForWebSubmissionPage() {
    showTipsForWebSubmissionPage.setValue(context, DefinedValue.ON)
  }

  fun hideTipsForWebSubmissionPage() {
    showTipsForWebSubmissionPage.setValue(context, DefinedValue.OFF)
  }

  fun shouldShowCommentAndImageCount(): Boolean {
    return showCommentAndImageComment.getValue(context) == DefinedValue.ON
  }

  fun setPinnedText(text: String) {
    // Stores the text as given; getPinnedTagText returns it unchanged.
    preferredPinnedTagText.setValue(context, text)
  }

  fun getPinnedTagText(): String {
    return preferredPinnedTagText.getValue(context)
  }

  fun shouldShowGalleryFileType(): Boolean {
    return galleryShowFileType.getValue(context) == DefinedValue.ON
  }

  /**
   * A number in between 0 and 1
   */
  fun getVideoVolume(): Float {
    // The volume is stored as a percentage; min caps it at 1 and max floors it at 0, so 150 gives
    // 1.0, 40 gives 0.4 and -10 gives 0.0.
    return max(min(videoVolume.getValue(context) / 100f, 1f), 0f)
  }

  fun setRemoteConfig(remoteConfig: RemoteConfig) {
    // A new adapter is taken from the shared moshi instance on each call.
    val jsonAdapter = moshi.adapter(RemoteConfig::class.java)

    try {
      val jsonSerializedString = jsonAdapter.toJson(remoteConfig)

      // A null result from toJson is not written, and any exception leaves the saved config
      // unchanged.
      if (jsonSerializedString != null) {
        savedRemoteConfig.setValue(context, jsonSerializedString)
      }
    } catch (error: Exception) {
      // NOT IMPORTANT
    }
  }

  fun getRemoteConfig(): RemoteConfig? {
    val jsonAdapter = moshi.adapter(RemoteConfig::class.java)

    return try {
      // Malformed stored JSON leads to null through the catch, and fromJson may return null as
      // well, so callers need a fallback.
      jsonAdapter.fromJson(savedRemoteConfig.getValue(context))
    } catch (error: Exception) {
      null
    }
  }

  fun setLastRemoteConfigFetchedTime(time: Long) {
    // Stored as given; Settings never compares it with the clock, so deciding when to fetch again
    // is left to the caller.
    lastRemoteConfigFetchedTime.setValue(context, time)
  }

  fun getLastRemoteConfigFetchedTime(): Long {
    return lastRemoteConfigFetchedTime.getValue(context)
  }

  fun setLastShownRemoteMessageId(id: Long) {
    // Stored as given; any comparison with new message ids happens outside Settings.
    lastShownRemoteMessageId.setValue(context, id)
  }

  fun getLastShownRemoteMessageId(): Long {
    return lastShownRemoteMessageId.getValue(context)
  }

  fun getServerBaseUrlOverride(): String {
    // Returned as the raw stored string, with no URL validation.
    return serverBaseUrlOverride.getValue(context)
  }
}
