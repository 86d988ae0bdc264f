package com.quamerel.fei.activities

/**
 * The MainActivity created last; each MainActivity.onCreate records itself here. Pages and settings
 * reach the main activity's settings and video cache through it.
 */
var latestMainActivity: MainActivity? = null

/**
 * When true, MainActivity restarts itself on its next resume (and clears the flag first).
 */
var resetMainActivity: Boolean = false

/**
 * Message shown once as a snackbar by the next resumed MainActivity, then cleared.
 */
var initMessage: String? = null

fun getMainActivity(): MainActivity? = latestMainActivity

/**
 * Restarts the main activity when it is next resumed and shows message once it is back, e.g. after
 * an import replaced the data it shows.
 */
fun resetMainActivityWithMessage(message: String) {
    initMessage = message
    resetMainActivity = true
}
