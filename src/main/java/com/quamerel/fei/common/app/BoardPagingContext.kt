package com.quamerel.fei.common.app

/**
 * Where a board listing continues. Every board list is answered in one piece, so it holds
 * nothing yet.
 */
class BoardPagingContext
