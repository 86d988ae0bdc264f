package com.quamerel.fei.common.images

/**
 * Why saving a card's file did not happen; onSaveFailure shows a message for each.
 */
enum class FailureType {
    ALREADY_SAVED,
    UNABLE_TO_FETCH_FILE,
    INTERNAL_ERROR
}
