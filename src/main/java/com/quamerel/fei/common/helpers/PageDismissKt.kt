package com.quamerel.fei.common.helpers

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.activities.PageActivity
import com.quamerel.fei.common.records.ActionableBuilder
import com.quamerel.fei.common.settings.getSettings

/**
 * Closes the page on Back. With CLEAR_ALL_PAGES set for Back, the page hands back a clearing
 * actionable, and every page below it closes in turn as it resumes, down to the main activity.
 */
fun dismissPagesOnBackButtonPress(activity: PageActivity): Boolean {
    dismissPages(activity, getSettings(activity).shouldClearAllPagesOnBackPress())
    return true
}

/**
 * Same as dismissPagesOnBackButtonPress for the toolbar's Home button. Only a page activity is
 * closed; the main activity is never finished this way.
 */
fun dismissPagesOnHomeButtonPress(activity: BaseActivity): Boolean {
    if (activity !is PageActivity) return false
    dismissPages(activity, getSettings(activity).shouldClearAllPagesOnHomePress())
    return true
}

private fun dismissPages(activity: PageActivity, clearAllPages: Boolean) {
    activity.finishWithActionable(
        ActionableBuilder()
            .setClearingPages(clearAllPages)
            .build()
    )
}
