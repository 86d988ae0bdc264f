package com.quamerel.fei.common.adapter

/**
 * Defines the behavior and event handling of a Floating Action Button (Fab).
 *
 * @property iconId The resource ID of the icon displayed on the FAB.
 * @property text The text displayed on the FAB.
 * @property countdownTime The duration for which the FAB should countdown before refreshing.
 * @property callback The function to be executed when the FAB is clicked.
 * @property secondaryCallback The secondary function to be executed when the FAB is clicked.
 */
data class Fab(
    val iconId: Int?,
    val text: String?,
    val countdownTime: Long?,
    val callback: () -> Unit,
    val secondaryCallback: (() -> Unit)?
) {
    /**
     * Icon-only button; the click runs callback.
     */
    constructor(iconId: Int, callback: () -> Unit) : this(
        iconId = iconId,
        text = null,
        countdownTime = null,
        callback = callback,
        secondaryCallback = null
    )

    /**
     * Text-only button; the click runs callback.
     */
    constructor(text: String, callback: () -> Unit) : this(
        iconId = null,
        text = text,
        countdownTime = null,
        callback = callback,
        secondaryCallback = null
    )

    /**
     * Countdown button: callback fires when the timer finishes, and a click runs secondaryCallback
     * instead.
     */
    constructor(countDownTime: Long, callback: () -> Unit, secondaryCallback: () -> Unit) : this(
        iconId = null,
        text = null,
        countdownTime = countDownTime,
        callback = callback,
        secondaryCallback = secondaryCallback
    )

}
