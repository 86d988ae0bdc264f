package com.quamerel.fei.common.settings

/**
 * Every value an EnumSetting can hold. A setting is stored as the value's name, so names must not
 * change.
 */
enum class DefinedValue {
    ON,
    OFF,
    MANUAL,
    ON_WITH_THREAD_TITLE,

    // Which pages Back or Home dismisses
    CLEAR_ALL_PAGES,
    CLEAR_CURRENT_PAGE,

    // Snackbar action after saving a file
    SHOW_ALL_OPTIONS,
    MOVE_FILE_TO_FAVORITE,
    MOVE_FILE_TO_ALTERNATIVE_FAVORITE,
    DELETE_FILE,

    // Side of the screen
    RIGHT,
    LEFT,

    // Thread card long press
    OPEN_ALBUM,
    PIN_TO_TOP,
    BLOCK_THREAD,

    // Title search engine
    GOOGLE_ENGINE,
    BING_ENGINE,
    DUCK_DUCK_GO_ENGINE,
    BRAVE_ENGINE,

    // Attachment file name when posting
    UUID4,
    UUID4_LOWER_CASE,
    MD5,
    MD5_LOWER_CASE,
    RANDOM_TIMESTAMP,
    FILENAME,

    // Page swipe direction
    SWIPE_RIGHT,
    SWIPE_RIGHT_EDGE,
    SWIPE_NONE,

    // Saved file name
    SAVE_USING_ID,
    SAVE_USING_FILENAME,
    SAVE_USING_ID_AND_FILENAME,

    // Order of the save subdirectories
    SAVE_DIR_ORDER_BOARD_THREAD_TYPE,
    SAVE_DIR_ORDER_BOARD_TYPE_THREAD,
    SAVE_DIR_ORDER_THREAD_BOARD_TYPE,
    SAVE_DIR_ORDER_THREAD_TYPE_BOARD,
    SAVE_DIR_ORDER_TYPE_BOARD_THREAD,
    SAVE_DIR_ORDER_TYPE_THREAD_BOARD,

    // Rating prompt
    PROMPT_LATER,
    PROMPT_SUCCESS,
    PROMPT_NEVER,

    // Terms of service
    ACCEPTED,
    NOT_ACCEPTED,
}
