/*
 * Lists the tap gestures a video controller can report.
 */
package com.quamerel.fei.ui.image

enum class VideoControllerInteraction {
    SINGLE_TAP,
    DOUBLE_TAP_LEFT,
    DOUBLE_TAP_RIGHT
}
