package com.quamerel.fei.common.helpers

/**
 * Every kind of page the app can show. PageContext.fragment turns a value into its page, and the
 * name doubles as a stored key (feed configs are kept per page type), so renaming a value loses
 * what was stored under it.
 */
enum class PageType {
    HOME,
    FEED,
    POSTS,
    BOOKMARK,
    HISTORY,
    GALLERY,
    POPULAR,
    EXPLORE,
    SELECTED,
    BOARD_MANAGER,
    BOARD_SELECTOR,
    ALBUM,
    ARCHIVE,
    BLOCKED_THREAD_FEED,
    FEED_CONFIG,
    FILTER_LIST,
    FILTER_SETTINGS,
    SETTINGS,
    SETTINGS_FEED,
    SETTINGS_IMAGE,
    SETTINGS_APPEARANCES,
    DATA,
    DATA_EXPORT,
    DATA_IMPORT,
    CONTACT,
    FEEDBACK,
    DONATE,
    ABOUT,
    CHANGE_LOG,
    LICENSE_LIST,
    POLICY,
    DEVELOPER,
    DIALOG_LIST,
    MEDIA_VIEWER,
    POST_COMPOSE,
    SUBMISSION,
    SUBMISSION_WITH_WEB,
    AUTHENTICATION,
    TEST,
}
