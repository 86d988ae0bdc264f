/*
 * Defines a list row that names its layout and fills a view from it. The adapter, index and
 * layoutManager fields are set from outside, and the helper methods do nothing while those fields
 * stay null.
 */
package com.quamerel.fei.ui.list

import android.view.View

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.ui.pages.ListLinearLayoutManager

abstract class BaseListItem {
    abstract fun getListItemLayoutId(): Int

    abstract fun formatListItem(activity: BaseActivity, view: View, position: Int)

    // used for scrolling support
    var layoutManager: ListLinearLayoutManager? = null
    var adapter: ListAdapter? = null
    var index: Int? = null

    /**
     * Redraws only this row, and only once both index and adapter are set.
     */
    fun notifyItemChange() {
        index?.let { index ->
            adapter?.notifyItemChanged(index)
        }
    }

    protected fun enableScrolling() {
        layoutManager?.enableScrolling()
    }

    protected fun disableScrolling() {
        layoutManager?.disableScrolling()
    }
}
