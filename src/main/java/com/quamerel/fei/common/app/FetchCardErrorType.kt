package com.quamerel.fei.common.app

enum class FetchCardErrorType {
    /** The thread answered 404: it was deleted or has left the archive. */
    THREAD_DELETED,

    /** The board answered 404. */
    BOARD_NOT_FOUND,

    /** The server answered with another failing HTTP status. */
    SERVER_ERROR,

    /** No answer: no connection, a timeout or a broken transfer. */
    NETWORK_ERROR,

    /** The answer was not the JSON that was expected. */
    PARSE_ERROR,

    /** The page asks for something this source does not serve. */
    UNSUPPORTED,
}
