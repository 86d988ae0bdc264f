/*
 * Shows a titled list of caller-supplied items as a dialog-type page. openDialogListPage stores
 * the title, items, menu and dismiss callback in companion fields and then opens the page with
 * only a page context. The new instance registers itself in onPageReady, after which dismiss,
 * refresh and getDialogActivity can reach it. onDestroy clears the shared state and then runs the
 * callback.
 */
package com.quamerel.fei.ui.pages

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.ActionableBuilder
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.ui.list.BaseListItem

class DialogListPage : ListPage() {
    companion object {
        /**
         * Only one dialog is tracked at a time; a second open overwrites the fields of the first.
         */
        private var currentPage: DialogListPage? = null
        private var title: String? = null
        var items: List<BaseListItem>? = null
        private var onDismissCallback: (() -> Unit)? = null
        private var menuBuilder: MenuBuilder? = null

        fun openDialogListPage(
            activity: BaseActivity,
            title: String,
            items: List<BaseListItem>,
            menuBuilder: MenuBuilder? = null,
            onDismissCallback: (() -> Unit)? = null
        ) {
            this.title = title
            this.items = items
            this.onDismissCallback = onDismissCallback
            this.menuBuilder = menuBuilder

            activity.openPage(
                PageContextBuilder(
                    PageType.DIALOG_LIST,
                    Source.FEI
                ).build()
            )
        }

        /**
         * Does nothing until onPageReady has set currentPage, or after onDestroy has cleared it.
         */
        fun dismiss() {
            currentPage?.baseActivity?.finishWithActionable(
                ActionableBuilder()
                    .build()
            )
        }

        /**
         * Reloads from items, so callers can replace items and then call this to show the new
         * list.
         */
        fun refresh() {
            currentPage?.baseActivity?.also { currentPage?.onRefresh(it) }
        }

        fun getDialogActivity() = currentPage?.baseActivity
    }

    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        return BetterTextBuilder(activity).append(title)
    }

    override fun getMenuOptions(activity: BaseActivity): MenuBuilder = menuBuilder ?: MenuBuilder(activity)

    override fun onPageReady(activity: BaseActivity) {
        currentPage = this
    }

    override fun onRefresh(activity: BaseActivity) {
        items?.also { adapter.setItems(it) }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Copied to a local first because the field is cleared below. It is invoked last, so the
        // callback sees the shared state already reset.
        val onDismissCallback = onDismissCallback

        title = null
        items = null
        DialogListPage.onDismissCallback = null
        // The identity check stops an older dialog being destroyed from unregistering a later one
        // that has already registered itself.
        if (currentPage == this) currentPage = null

        onDismissCallback?.invoke()
    }
}
