/*
 * Declares the app's fixed board records, a flat set of top-level setting descriptors, and
 * getSettings for reaching a Settings instance. Each descriptor pairs a propertyKey string with a
 * default value. EnumSetting also fixes the DefinedValue options it allows, while RecordSetting
 * and RecordListSetting hold Board records or lists of them. Nothing in this file reads or writes
 * a setting's value. Every val here is top-level, so Kotlin initialises them once, in text order,
 * when any member of the file is first touched.
 */
package com.quamerel.fei.common.settings

import android.content.Context
import android.os.Environment
import com.quamerel.fei.activities.getMainActivity
import com.quamerel.fei.common.data.assets.getDefaultHomeDir
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.records.Board
import com.quamerel.fei.common.records.BoardBuilder
import java.io.File

/**
 * A plain number that the file gives no unit for, so check its users before changing it.
 */
const val imageWarningMessageInterval = 3000

/**
 * At 259,200,000 this fits in an Int, whose maximum is 2,147,483,647, so const val infers Int and
 * widens it when it is added to a Long. A value past that maximum would need an L suffix.
 */
const val ratingPromptDelay = 259200000

/**
 * The FEI boards below share one recipe: a page type, Source.FEI and a description, with no id.
 * They differ only in page type and description text, which is all that tells them apart under
 * value comparison.
 */
val GALLERY_BOARD = BoardBuilder(
  pageType = PageType.GALLERY,
  source = Source.FEI
).setDescription("Gallery")
  .build()

val HISTORY_BOARD = BoardBuilder(
  pageType = PageType.HISTORY,
  source = Source.FEI
).setDescription("History")
  .build()

val BOOKMARK_BOARD = BoardBuilder(
  pageType = PageType.BOOKMARK,
  source = Source.FEI
).setDescription("Bookmarks")
  .build()

/**
 * EXPLORE_BOARD, POPULAR_BOARD and POST_BOARD are not placed in customBoards, so none of the three
 * is part of the saved-board default.
 */
val EXPLORE_BOARD = BoardBuilder(
  pageType = PageType.EXPLORE,
  source = Source.FEI
).setDescription("Boards")
  .build()

val POPULAR_BOARD = BoardBuilder(
  pageType = PageType.POPULAR,
  source = Source.FEI
).setDescription("Popular")
  .build()

val POST_BOARD = BoardBuilder(
  pageType = PageType.POSTS,
  source = Source.FEI
).setDescription("Posts")
  .build()

/**
 * Used twice: as the first entry of customBoards and as the default of homeBoard. Both defaults
 * therefore refer to this same instance.
 */
val SELECTED_PAGE = BoardBuilder(
  pageType = PageType.SELECTED,
  source = Source.FEI
).setDescription("Selected")
  .build()

/**
 * This is the only default board with a different source. Unlike the FEI pages above, it also
 * needs an id, which setId supplies, and the work-safe mark the board list gives /an/, since
 * boards compare by value.
 */
val ANIMAL_PAGE = BoardBuilder(
  pageType = PageType.FEED,
  source = Source.FOUR_CHAN,
)
  .setDescription("Animals & Nature")
  .setId("an")
  .setIsNsfw(false)
  .build()

/**
 * This must stay below the five boards it lists. Top-level vals initialise in text order, so a
 * reference to one declared later would read null here at runtime even though the type is
 * non-null. The list order, SELECTED, ANIMAL, GALLERY, HISTORY, BOOKMARK, is the order the
 * savedBoards default gets.
 */
val customBoards = listOf<Board>(
  SELECTED_PAGE,
  ANIMAL_PAGE,
  GALLERY_BOARD,
  HISTORY_BOARD,
  BOOKMARK_BOARD,
)

/**
 * fromData is the converter this setting is given to rebuild a Board from its data form, through
 * Board(data = it).
 */
val homeBoard = RecordSetting(
  propertyKey = "HOME_BOARD",
  defaultValue = SELECTED_PAGE,
  fromData = { Board(data = it) }
)

/**
 * Unlike homeBoard, this gets no fromData. Its default is the customBoards list itself, so editing
 * that list also changes what this setting starts with.
 */
val savedBoards = RecordListSetting(
  propertyKey = "SAVED_BOARDS",
  defaultValue = customBoards
)

/**
 * Every EnumSetting in this file lists its default among its own options. Each on/off switch uses
 * the pair OFF and ON, and the order inside setOf varies from one setting to the next.
 */
val showNsfwBoards = EnumSetting(
  propertyKey = "SHOW_NSFW_BOARDS",
  defaultValue = DefinedValue.OFF,
  setOf(DefinedValue.OFF, DefinedValue.ON)
)

/**
 * String setting specifying the location where files are saved, defaulting to a
 * "ReadChan" directory in external storage.
 */
val saveLocation = StringSetting(
  propertyKey = "SAVE_LOCATION",
  defaultValue = File(Environment.getExternalStorageDirectory(), "ReadChan").path
)

/**
 * The Kotlin name and the key word the same idea differently, so search for
 * DONT_SAVE_IF_FILE_ALREADY_EXISTS when tracing this value.
 */
val avoidDuplicateFiles = EnumSetting(
  propertyKey = "DONT_SAVE_IF_FILE_ALREADY_EXISTS",
  defaultValue = DefinedValue.ON,
  setOf(DefinedValue.OFF, DefinedValue.ON)
)

/**
 * Three naming choices, and the default is the one that combines id and filename.
 */
val filenameToUseWhenSaving = EnumSetting(
  propertyKey = "SAVE_FILENAME",
  defaultValue = DefinedValue.SAVE_USING_ID_AND_FILENAME,
  setOf(
    DefinedValue.SAVE_USING_ID,
    DefinedValue.SAVE_USING_FILENAME,
    DefinedValue.SAVE_USING_ID_AND_FILENAME
  )
)

/**
 * This board-subdirectory switch has two options, while saveFileInThreadSubDir further down has
 * three. The per-type switches and saveSubdirectoryOrder are separate keys as well.
 */
val saveFileInBoardSubdir = EnumSetting(
  propertyKey = "SAVE_FILE_IN_SUBDIRECTORIES",
  defaultValue = DefinedValue.ON,
  setOf(DefinedValue.OFF, DefinedValue.ON)
)

/**
 * Like the text sizes below it, this is a bare number with no range enforced anywhere in this
 * file.
 */
val thumbnailImageSize = LongSetting(
  propertyKey = "THUMBNAIL_IMAGE_SIZE",
  defaultValue = 120
)

/**
 * Header sizes default to 12 and body sizes to 16, for comments and threads alike. Each of the
 * four has its own key.
 */
val commentHeaderTextSize = LongSetting(
  propertyKey = "COMMENT_HEADER_TEXT_SIZE",
  defaultValue = 12
)

val threadHeaderTextSize = LongSetting(
  propertyKey = "THREAD_HEADER_TEXT_SIZE",
  defaultValue = 12
)

val commentTextSize = LongSetting(
  propertyKey = "COMMENT_TEXT_SIZE",
  defaultValue = 16
)

val threadTextSize = LongSetting(
  propertyKey = "THREAD_TEXT_SIZE",
  defaultValue = 16
)

val showImageViewerTooltip = EnumSetting(
  propertyKey = "IMAGE_TOOLTIP",
  defaultValue = DefinedValue.ON,
  setOf(DefinedValue.OFF, DefinedValue.ON)
)

val showSwipeToDismissTooltip = EnumSetting(
  propertyKey = "SWIPE_TO_DISMISS_TOOLTIP",
  defaultValue = DefinedValue.ON,
  setOf(DefinedValue.OFF, DefinedValue.ON)
)

/**
 * Though named like a switch, this and showMessageFromDeveloper are StringSettings, so they hold
 * free text rather than ON or OFF.
 */
val showVersionToolTip = StringSetting(
  propertyKey = "CHANGE_LOG_TOOLTIP",
  defaultValue = ""
)

val showMessageFromDeveloper = StringSetting(
  propertyKey = "MESSAGE_FROM_DEVELOPER",
  defaultValue = ""
)

val highlightCardOnInteraction = EnumSetting(
  propertyKey = "HIGHLIGHT_CARD_ON_INTERACTION",
  defaultValue = DefinedValue.ON,
  setOf(DefinedValue.OFF, DefinedValue.ON)
)

val saveReadHistory = EnumSetting(
  propertyKey = "SAVE_READ_HISTORY",
  defaultValue = DefinedValue.ON,
  setOf(DefinedValue.OFF, DefinedValue.ON)
)

val saveMediaViewerPosition = EnumSetting(
  propertyKey = "SAVE_MEDIA_VIEWER_POSITION",
  defaultValue = DefinedValue.ON,
  setOf(DefinedValue.OFF, DefinedValue.ON)
)

/**
 * Of the seven FAB switches from here to showScrollDownFab, only showRefreshFab defaults to ON.
 */
val showSearchFab = EnumSetting(
  propertyKey = "SHOW_SEARCH_FAB",
  defaultValue = DefinedValue.OFF,
  setOf(DefinedValue.OFF, DefinedValue.ON)
)

/**
 * The key is SHOW_FEED_FAB, not a name containing refresh, and showEditFab below is keyed
 * SHOW_FEED_EDIT_FAB.
 */
val showRefreshFab = EnumSetting(
  propertyKey = "SHOW_FEED_FAB",
  defaultValue = DefinedValue.ON,
  setOf(DefinedValue.OFF, DefinedValue.ON)
)

val showEditFab = EnumSetting(
  propertyKey = "SHOW_FEED_EDIT_FAB",
  defaultValue = DefinedValue.OFF,
  setOf(DefinedValue.OFF, DefinedValue.ON)
)

val showAlbumFab = EnumSetting(
  propertyKey = "SHOW_ALBUM_FAB",
  defaultValue = DefinedValue.OFF,
  setOf(DefinedValue.OFF, DefinedValue.ON)
)

val showScrollUpFab = EnumSetting(
  propertyKey = "SHOW_SCROLL_UP_FAB",
  defaultValue = DefinedValue.OFF,
  setOf(DefinedValue.OFF, DefinedValue.ON)
)

val showFeedGoToNewFab = EnumSetting(
  propertyKey = "SHOW_FEED_GO_TO_NEW_FAB",
  defaultValue = DefinedValue.OFF,
  setOf(DefinedValue.OFF, DefinedValue.ON)
)

val showScrollDownFab = EnumSetting(
  propertyKey = "SHOW_SCROLL_DOWN_FAB",
  defaultValue = DefinedValue.OFF,
  setOf(DefinedValue.OFF, DefinedValue.ON)
)

/**
 * Of the nine navigation switches from here to showNavData, only showNavExplore defaults to OFF.
 * This matches EXPLORE_BOARD being left out of customBoards.
 */
val showNavGallery = EnumSetting(
  propertyKey = "SHOW_NAV_GALLERY",
  defaultValue = DefinedValue.ON,
  setOf(DefinedValue.OFF, DefinedValue.ON)
)

val showNavHistory = EnumSetting(
  propertyKey = "SHOW_NAV_HISTORY",
  defaultValue = DefinedValue.ON,
  setOf(DefinedValue.OFF, DefinedValue.ON)
)

val showNavPopular = EnumSetting(
  propertyKey = "SHOW_NAV_POPULAR",
  defaultValue = DefinedValue.ON,
  setOf(DefinedValue.OFF, DefinedValue.ON)
)

val showNavPosts = EnumSetting(
  propertyKey = "SHOW_NAV_POSTS",
  defaultValue = DefinedValue.ON,
  setOf(DefinedValue.OFF, DefinedValue.ON)
)

val showNavDonate = EnumSetting(
  propertyKey = "SHOW_NAV_DONATE",
  defaultValue = DefinedValue.ON,
  setOf(DefinedValue.OFF, DefinedValue.ON)
)

val showNavBookmark = EnumSetting(
  propertyKey = "SHOW_NAV_BOOKMARK",
  defaultValue = DefinedValue.ON,
  setOf(DefinedValue.OFF, DefinedValue.ON)
)

val showNavExplore = EnumSetting(
  propertyKey = "SHOW_NAV_EXPLORE",
  defaultValue = DefinedValue.OFF,
  setOf(DefinedValue.OFF, DefinedValue.ON)
)

val showNavContact = EnumSetting(
  propertyKey = "SHOW_NAV_CONTACT",
  defaultValue = DefinedValue.ON,
  setOf(DefinedValue.OFF, DefinedValue.ON)
)

val showNavData = EnumSetting(
  propertyKey = "SHOW_NAV_DATA",
  defaultValue = DefinedValue.ON,
  setOf(DefinedValue.OFF, DefinedValue.ON)
)

val showSpoilers = EnumSetting(
  propertyKey = "SHOW_SPOILERS",
  defaultValue = DefinedValue.ON,
  setOf(DefinedValue.OFF, DefinedValue.ON)
)

/**
 * The back and home settings share the same two options but default to opposite ones: back clears
 * the current page, home clears all pages.
 */
val clearPagesOnBackPress = EnumSetting(
  propertyKey = "CLEAR_PAGES_ON_BACK_PRESS",
  defaultValue = DefinedValue.CLEAR_CURRENT_PAGE,
  setOf(DefinedValue.CLEAR_ALL_PAGES, DefinedValue.CLEAR_CURRENT_PAGE)
)

val clearPagesOnHomePress = EnumSetting(
  propertyKey = "CLEAR_PAGES_ON_HOME_PRESS",
  defaultValue = DefinedValue.CLEAR_ALL_PAGES,
  setOf(DefinedValue.CLEAR_ALL_PAGES, DefinedValue.CLEAR_CURRENT_PAGE)
)

val shouldShowDismissPageToolTip = EnumSetting(
  propertyKey = "DISMISS_PAGE_SETTINGS_TOOLTIP",
  defaultValue = DefinedValue.ON,
  setOf(DefinedValue.OFF, DefinedValue.ON)
)

/**
 * Starts as an empty list, as do lastUsedUsername and favouriteBoards. Here listOf() takes its
 * element type from the expected parameter type.
 */
val galleryFilterSet = RecordListSetting(
  propertyKey = "GALLERY_FILTER_SET",
  defaultValue = listOf()
)

val lastRatingPromptedAt = LongSetting(
  propertyKey = "LAST_RATING_PROMPTED_AT",
  defaultValue = 0L
)

/**
 * Three states rather than on/off. The default, PROMPT_LATER, is the only one whose name points to
 * a later prompt.
 */
val ratingPromptPreference = EnumSetting(
  propertyKey = "RATING_PROMPT_PREFERENCE",
  defaultValue = DefinedValue.PROMPT_LATER,
  setOf(DefinedValue.PROMPT_LATER, DefinedValue.PROMPT_SUCCESS, DefinedValue.PROMPT_NEVER)
)

val longPressOnThumbnailToSave = EnumSetting(
  propertyKey = "LONG_PRESS_ON_THUMBNAIL_TO_SAVE",
  defaultValue = DefinedValue.ON,
  options = setOf(DefinedValue.OFF, DefinedValue.ON)
)

val longPressOnFileToSave = EnumSetting(
  propertyKey = "LONG_PRESS_ON_FILE_TO_SAVE",
  defaultValue = DefinedValue.ON,
  options = setOf(DefinedValue.OFF, DefinedValue.ON)
)

/**
 * Two sides only, with RIGHT as the default.
 */
val fabLocationPreference = EnumSetting(
  propertyKey = "FAB_LOCATION_PREFERENCE",
  defaultValue = DefinedValue.RIGHT,
  options = setOf(DefinedValue.LEFT, DefinedValue.RIGHT)
)

val showThumbnailCarousel = EnumSetting(
  propertyKey = "SHOW_THUMBNAIL_CAROUSEL",
  defaultValue = DefinedValue.ON,
  options = setOf(DefinedValue.OFF, DefinedValue.ON)
)

/**
 * The feed, media viewer and gallery each keep their own alpha under a separate key, and all three
 * default to 100.
 */
val feedThumbnailAlpha = LongSetting(
  propertyKey = "FEED_THUMBNAIL_ALPHA",
  defaultValue = 100L
)

val mediaAssetViewerImageAlpha = LongSetting(
  propertyKey = "MEDIA_ASSET_VIEWER_IMAGE_ALPHA",
  defaultValue = 100L
)

val galleryThumbnailAlpha = LongSetting(
  propertyKey = "GALLERY_THUMBNAIL_ALPHA",
  defaultValue = 100L
)

val shouldShowExitConfirmationMessage = EnumSetting(
  propertyKey = "SHOULD_SHOW_EXIT_CONFIRMATION_MESSAGE",
  defaultValue = DefinedValue.OFF,
  options = setOf(DefinedValue.OFF, DefinedValue.ON)
)

/**
 * SWIPE_NONE is the only option here without a direction.
 */
val swipeDirection = EnumSetting(
  propertyKey = "PAGE_SWIPE_DIRECTION",
  defaultValue = DefinedValue.SWIPE_RIGHT,
  options = setOf(DefinedValue.SWIPE_RIGHT, DefinedValue.SWIPE_RIGHT_EDGE, DefinedValue.SWIPE_NONE)
)

/**
 * The engine choice and the on/off switch in useTitleSearchEngine are separate keys, so the chosen
 * engine stays stored while the switch is OFF.
 */
val titleSearchEngine = EnumSetting(
  propertyKey = "TITLE_SEARCH_ENGINE",
  defaultValue = DefinedValue.GOOGLE_ENGINE,
  options = setOf(DefinedValue.GOOGLE_ENGINE, DefinedValue.BING_ENGINE, DefinedValue.DUCK_DUCK_GO_ENGINE, DefinedValue.BRAVE_ENGINE)
)

val useTitleSearchEngine = EnumSetting(
  propertyKey = "USE_TITLE_SEARCH_ENGINE",
  defaultValue = DefinedValue.ON,
  options = setOf(DefinedValue.OFF, DefinedValue.ON)
)

val showFilteredGalleryImages = EnumSetting(
  propertyKey = "SHOW_FILTERED_GALLERY_IMAGES",
  defaultValue = DefinedValue.OFF,
  options = setOf(DefinedValue.OFF, DefinedValue.ON)
)

val autoRefresh = EnumSetting(
  propertyKey = "AUTO_REFRESH",
  defaultValue = DefinedValue.OFF,
  options = setOf(DefinedValue.OFF, DefinedValue.ON)
)

/**
 * Paired with autoRefresh by name only. This number has its own key and is stored regardless of
 * whether that switch is ON.
 */
val autoRefreshWaitTime = LongSetting(
  propertyKey = "AUTO_REFRESH_WAIT_TIME",
  defaultValue = 4
)

val lockSelectedPage = EnumSetting(
  propertyKey = "LOCK_SELECTED_PAGE",
  defaultValue = DefinedValue.ON,
  options = setOf(DefinedValue.OFF, DefinedValue.ON)
)

val hardRemoveVersionNumber = StringSetting(
  propertyKey = "HARD_REMOVE_VERSION_NUMBER",
  defaultValue = "control"
)

/**
 * getDefaultHomeDir() runs when this file's vals are first initialised, just as saveLocation's
 * Environment call does. Both values are fixed at that moment, not recomputed for each read.
 */
val scoopedStorageLocation = StringSetting(
  propertyKey = "SCOOPED_STORAGE_LOCATION",
  defaultValue = getDefaultHomeDir()
)

/**
 * Five per-file-type switches, for jpg, png, gif, webm and mp4, each under its own key and all
 * defaulting to OFF.
 */
val saveJpgInSubDir = EnumSetting(
  propertyKey = "SAVE_JPG_IN_SUB_DIR",
  defaultValue = DefinedValue.OFF,
  options = setOf(DefinedValue.OFF, DefinedValue.ON)
)

val savePngInSubDir = EnumSetting(
  propertyKey = "SAVE_PNG_IN_SUB_DIR",
  defaultValue = DefinedValue.OFF,
  options = setOf(DefinedValue.OFF, DefinedValue.ON)
)

val saveGifInSubDir = EnumSetting(
  propertyKey = "SAVE_GIF_IN_SUB_DIR",
  defaultValue = DefinedValue.OFF,
  options = setOf(DefinedValue.OFF, DefinedValue.ON)
)

val saveWebmInSubDir = EnumSetting(
  propertyKey = "SAVE_WEBM_IN_SUB_DIR",
  defaultValue = DefinedValue.OFF,
  options = setOf(DefinedValue.OFF, DefinedValue.ON)
)

val saveMp4InSubDir = EnumSetting(
  propertyKey = "SAVE_MP4_IN_SUB_DIR",
  defaultValue = DefinedValue.OFF,
  options = setOf(DefinedValue.OFF, DefinedValue.ON)
)

val clearImageCacheOnExit = EnumSetting(
  propertyKey = "CLEAR_CACHE_ON_EXIT",
  defaultValue = DefinedValue.OFF,
  options = setOf(DefinedValue.OFF, DefinedValue.ON)
)

val syncFeedWithImageViewer = EnumSetting(
  propertyKey = "SYNC_FEED_WITH_IMAGE_VIEWER",
  defaultValue = DefinedValue.ON,
  options = setOf(DefinedValue.OFF, DefinedValue.ON)
)

val galleryStorageWarning = LongSetting(
  propertyKey = "GALLERY_STORAGE_WARNING",
  defaultValue = 0
)

/**
 * A third option, ON_WITH_THREAD_TITLE, sits beside plain ON, so code testing this setting must
 * handle three values, not two.
 */
val saveFileInThreadSubDir = EnumSetting(
  propertyKey = "SAVE_FILE_IN_THREAD_SUB_DIR",
  defaultValue = DefinedValue.OFF,
  options = setOf(DefinedValue.OFF, DefinedValue.ON, DefinedValue.ON_WITH_THREAD_TITLE)
)

/**
 * The six options are all 3! = 6 orderings of the words board, thread and type in their names. The
 * default keeps board first, thread second and type last.
 */
val saveSubdirectoryOrder = EnumSetting(
  propertyKey = "SAVE_SUBDIRECTORY_ORDER",
  defaultValue = DefinedValue.SAVE_DIR_ORDER_BOARD_THREAD_TYPE,
  options = setOf(
    DefinedValue.SAVE_DIR_ORDER_BOARD_THREAD_TYPE,
    DefinedValue.SAVE_DIR_ORDER_BOARD_TYPE_THREAD,
    DefinedValue.SAVE_DIR_ORDER_THREAD_BOARD_TYPE,
    DefinedValue.SAVE_DIR_ORDER_THREAD_TYPE_BOARD,
    DefinedValue.SAVE_DIR_ORDER_TYPE_BOARD_THREAD,
    DefinedValue.SAVE_DIR_ORDER_TYPE_THREAD_BOARD,
  )
)

val mediaViewerOffScreenPageLimit = LongSetting(
  propertyKey = "MEDIA_VIEWER_OFF_SCREEN_PAGE_LIMIT",
  defaultValue = 2
)

/**
 * Uses ACCEPTED and NOT_ACCEPTED in place of ON and OFF, and starts as NOT_ACCEPTED.
 */
val submissionPageTermsOfServiceAcceptance = EnumSetting(
  propertyKey = "SUBMISSION_PAGE_TERMS_OF_SERVICE_ACCEPTANCE",
  defaultValue = DefinedValue.NOT_ACCEPTED,
  options = setOf(DefinedValue.ACCEPTED, DefinedValue.NOT_ACCEPTED)
)

/**
 * A RecordListSetting despite the singular name, so it holds a list that starts empty.
 */
val lastUsedUsername = RecordListSetting(
  propertyKey = "LAST_USED_USERNAME",
  defaultValue = listOf()
)

val autoUpdateBookmarks = EnumSetting(
  propertyKey = "AUTO_UPDATE_BOOKMARKS",
  defaultValue = DefinedValue.ON,
  options = setOf(DefinedValue.OFF, DefinedValue.ON)
)

/**
 * Saving a post to the bookmark page defaults to OFF, while saving it to the post page, just
 * below, defaults to ON.
 */
val shouldSavePostToBookmarkPage = EnumSetting(
  propertyKey = "SAVE_POST_TO_BOOKMARK_PAGE",
  defaultValue = DefinedValue.OFF,
  options = setOf(DefinedValue.OFF, DefinedValue.ON)
)

val shouldSavePostToPostPage = EnumSetting(
  propertyKey = "SAVE_POST_TO_POST_PAGE",
  defaultValue = DefinedValue.ON,
  options = setOf(DefinedValue.OFF, DefinedValue.ON)
)

val shouldFixHistoryCardInPlaceWhenClicked = EnumSetting(
  propertyKey = "SHOULD_FIX_HISTORY_CARD_IN_PLACE_WHEN_CLICKED",
  defaultValue = DefinedValue.ON,
  options = setOf(DefinedValue.OFF,  DefinedValue.ON)
)

/**
 * Six naming choices for attachments. Each of UUID4 and MD5 comes in a second form ending in
 * LOWER_CASE.
 */
val attachmentFilenamePreference = EnumSetting(
  propertyKey = "ATTACHMENT_FILENAME_PREFERENCE",
  defaultValue = DefinedValue.FILENAME,
  options = setOf(
    DefinedValue.FILENAME,
    DefinedValue.RANDOM_TIMESTAMP,
    DefinedValue.UUID4,
    DefinedValue.UUID4_LOWER_CASE,
    DefinedValue.MD5,
    DefinedValue.MD5_LOWER_CASE,
  )
)

/**
 * Play video, play audio and show controller each have two keys: a two-state one and a PREFERENCE
 * one that adds MANUAL. All six default to ON.
 */
val playVideoWhenReady = EnumSetting(
  propertyKey = "PLAY_VIDEO_WHEN_READY",
  defaultValue = DefinedValue.ON,
  options = setOf(DefinedValue.ON,  DefinedValue.OFF),
)

val playVideoWhenReadyPreference = EnumSetting(
  propertyKey = "PLAY_VIDEO_WHEN_READY_PREFERENCE",
  defaultValue = DefinedValue.ON,
  options = setOf(DefinedValue.MANUAL, DefinedValue.ON, DefinedValue.OFF)
)

val playVideoAudioWhenReady = EnumSetting(
  propertyKey = "PLAY_VIDEO_AUDIO_WHEN_READY",
  defaultValue = DefinedValue.ON,
  options = setOf(DefinedValue.ON,  DefinedValue.OFF),
)

val playVideoAudioWhenReadyPreference = EnumSetting(
  propertyKey = "PLAY_VIDEO_AUDIO_WHEN_READY_PREFERENCE",
  defaultValue = DefinedValue.ON,
  options = setOf(DefinedValue.MANUAL, DefinedValue.ON, DefinedValue.OFF)
)

val showVideoControllerWhenReady = EnumSetting(
  propertyKey = "SHOW_VIDEO_CONTROLLER_WHEN_READY",
  defaultValue = DefinedValue.ON,
  options = setOf(DefinedValue.ON,  DefinedValue.OFF),
)

val showVideoControllerWhenReadyPreference = EnumSetting(
  propertyKey = "SHOW_VIDEO_CONTROLLER_WHEN_READY_PREFERENCE",
  defaultValue = DefinedValue.ON,
  options = setOf(DefinedValue.MANUAL, DefinedValue.ON, DefinedValue.OFF)
)

val favouriteBoards = RecordListSetting(
  propertyKey = "FAVOURITE_BOARDS",
  defaultValue = emptyList<Board>()
)

/**
 * Separate from enableExperimentalFeatures further down; both default to OFF.
 */
val isDevModeEnabled = EnumSetting(
  propertyKey = "IS_DEV_MODE_ENABLED",
  defaultValue = DefinedValue.OFF,
  options = setOf(DefinedValue.ON,  DefinedValue.OFF)
)

val filterForRelevantCommentsInSidePanel = EnumSetting(
  propertyKey = "FILTER_FOR_RELEVANT_COMMENTS_IN_SIDE_PANEL",
  defaultValue = DefinedValue.ON,
  options = setOf(DefinedValue.ON,  DefinedValue.OFF)
)

val snapCarouselThumbnailToFocus = EnumSetting(
  propertyKey = "SNAP_CAROUSEL_THUMBNAIL_TO_FOCUS",
  defaultValue = DefinedValue.ON,
  options = setOf(DefinedValue.ON,  DefinedValue.OFF)
)

val loopVideoPlayer = EnumSetting(
  propertyKey = "LOOP_VIDEO_PLAYER",
  defaultValue = DefinedValue.ON,
  options = setOf(DefinedValue.ON,  DefinedValue.OFF)
)

val cropAlbumThumbnailImage = EnumSetting(
  propertyKey = "CROP_ALBUM_THUMBNAIL_IMAGE",
  defaultValue = DefinedValue.OFF,
  options = setOf(DefinedValue.ON,  DefinedValue.OFF)
)

val showFileTypeInCommentAlbumView = EnumSetting(
  propertyKey = "SHOW_FILE_TYPE_IN_COMMENT_ALBUM_VIEW",
  defaultValue = DefinedValue.OFF,
  options = setOf(DefinedValue.ON,  DefinedValue.OFF)
)

/**
 * The Kotlin names say column count, but the keys end in COMMENT_COUNT, as do the gallery ones.
 * Portrait defaults to 3 and landscape to 5 in both places.
 */
val commentAlbumPortraitColumnCount = LongSetting(
  propertyKey = "COMMENT_ALBUM_PORTRAIT_COMMENT_COUNT",
  defaultValue = 3
)

val commentAlbumLandscapeColumnCount = LongSetting(
  propertyKey = "COMMENT_ALBUM_LANDSCAPE_COMMENT_COUNT",
  defaultValue = 5
)

val galleryPortraitColumnCount = LongSetting(
  propertyKey = "GALLERY_PORTRAIT_COMMENT_COUNT",
  defaultValue = 3
)

val galleryLandscapeColumnCount = LongSetting(
  propertyKey = "GALLERY_LANDSCAPE_COMMENT_COUNT",
  defaultValue = 5
)

val galleryShowFileType = EnumSetting(
  propertyKey = "GALLERY_SHOW_FILE_TYPE",
  defaultValue = DefinedValue.OFF,
  options = setOf(DefinedValue.ON, DefinedValue.OFF)
)

/**
 * Four strings, a URN and a JSON string for the light theme and again for the dark theme, each
 * under its own key.
 */
val storedCurrentColorThemeUrn = StringSetting(
  propertyKey = "STORED_CURRENT_COLOR_THEME_URN",
  defaultValue = ""
)

val storedCurrentColorThemeJsonString = StringSetting(
  propertyKey = "STORED_CURRENT_COLOR_THEME_JSON_STRING",
  defaultValue = ""
)

val storedCurrentDarkColorThemeUrn = StringSetting(
  propertyKey = "STORED_CURRENT_DARK_COLOR_THEME_URN",
  defaultValue = ""
)

val storedCurrentDarkColorThemeJsonString = StringSetting(
  propertyKey = "STORED_CURRENT_DARK_COLOR_THEME_JSON_STRING",
  defaultValue = ""
)

/**
 * Three options with MANUAL as the default. manuallyUseDarkColorTheme below is a separate on/off
 * key.
 */
val colorThemeModePhonePreferences = EnumSetting(
  propertyKey = "COLOR_THEME_MODE_PREFERENCES",
  defaultValue = DefinedValue.MANUAL,
  options = setOf(DefinedValue.ON, DefinedValue.OFF, DefinedValue.MANUAL)
)

val manuallyUseDarkColorTheme = EnumSetting(
  propertyKey = "MANUALLY_USE_DARK_COLOR_THEME",
  defaultValue = DefinedValue.OFF,
  options = setOf(DefinedValue.ON,  DefinedValue.OFF),
)

val onFileSaveSnackBarOption = EnumSetting(
  propertyKey = "ON_FILE_SAVE_SNACK BAR_OPTION",
  defaultValue = DefinedValue.SHOW_ALL_OPTIONS,
  options = setOf(
    DefinedValue.SHOW_ALL_OPTIONS,
    DefinedValue.DELETE_FILE,
    DefinedValue.MOVE_FILE_TO_FAVORITE,
    DefinedValue.MOVE_FILE_TO_ALTERNATIVE_FAVORITE,
  )
)

/**
 * OFF sits here among three action options rather than being paired with ON.
 */
val onThreadCardLongPress = EnumSetting(
  propertyKey = "ON_THREAD_CARD_LONG_PRESS",
  defaultValue = DefinedValue.OPEN_ALBUM,
  options = setOf(
    DefinedValue.OFF,
    DefinedValue.OPEN_ALBUM,
    DefinedValue.BLOCK_THREAD,
    DefinedValue.PIN_TO_TOP
  )
)

val isFirstTimeAppOpen = EnumSetting(
  propertyKey = "IS_FIRST_TIME_APP_OPEN",
  defaultValue = DefinedValue.ON,
  options = setOf(DefinedValue.ON, DefinedValue.OFF)
)

val enableThreadLocationTracking = EnumSetting(
  propertyKey = "THREAD_LOCATION_TRACKING",
  defaultValue = DefinedValue.ON,
  options = setOf(DefinedValue.ON, DefinedValue.OFF)
)

val showTipsForWebSubmissionPage = EnumSetting(
  propertyKey = "SHOW_TIPS_FOR_WEB_SUBMISSION_PAGE",
  defaultValue = DefinedValue.ON,
  options = setOf(DefinedValue.ON, DefinedValue.OFF),
)

/**
 * The key names comment and image counts in a thread, which the Kotlin name does not mirror.
 */
val showCommentAndImageComment = EnumSetting(
  propertyKey = "SHOW_COMMENT_AND_IMAGE_COUNT_IN_THREAD",
  defaultValue = DefinedValue.OFF,
  options = setOf(DefinedValue.ON,  DefinedValue.OFF),
)

/**
 * Unlike the empty-string defaults above, this StringSetting starts with the literal text PINNED.
 */
val preferredPinnedTagText = StringSetting(
  propertyKey = "PREFERRED_PINNED_TAG_TEXT",
  defaultValue = "PINNED"
)

/**
 * Shares the 100L default used by the three alpha settings.
 */
val videoVolume = LongSetting(
  propertyKey = "VIDEO_VOLUME",
  defaultValue = 100L
)

// Remote config settings
val savedRemoteConfig = StringSetting(
  propertyKey = "SAVED_REMOTE_CONFIG",
  defaultValue = "{}"
)

/**
 * savedRemoteConfig just above starts as "{}", which parses as an empty JSON object. This fetch
 * time and lastShownRemoteMessageId both start at 0L.
 */
val lastRemoteConfigFetchedTime = LongSetting(
  propertyKey = "LAST_REMOTE_CONFIG_FETCHED_TIME",
  defaultValue = 0L
)

val lastShownRemoteMessageId = LongSetting(
  propertyKey = "LAST_SHOWN_REMOTE_MESSAGE_ID",
  defaultValue = 0L
)

val enableExperimentalFeatures = EnumSetting(
  propertyKey = "ENABLE_EXPERIMENTAL_FEATURES",
  defaultValue = DefinedValue.OFF,
  options = setOf(DefinedValue.ON, DefinedValue.OFF)
)

/**
 * Origin that replaces every board host when not empty (a local stand-in server, e.g.
 * http://127.0.0.1:8080); empty means the real hosts.
 */
val serverBaseUrlOverride = StringSetting("SERVER_BASE_URL_OVERRIDE", "")

/**
 * Returns the main activity's settings when getMainActivity() gives an activity with settings. The
 * ?. and ?: chain falls back to a new Settings built from the given context when either step
 * yields null. That fallback is not cached, so two calls made with no activity return two separate
 * instances.
 */
fun getSettings(context: Context): Settings {
  return getMainActivity()?.settings ?: Settings(context)
}
