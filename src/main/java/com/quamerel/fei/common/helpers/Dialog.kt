/*
 * Shows a list-based alert dialog. The first overload wraps plain items in a new ListAdapter and
 * hands off to the second. The second inflates a RecyclerView layout, themes it, attaches the
 * adapter and shows the dialog. Both return the dialog with its adapter, so callers can dismiss it
 * or change its items later, or null if building or showing it threw.
 */
package com.quamerel.fei.common.helpers

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.store.getColorTheme
import com.quamerel.fei.databinding.FragmentListDialogBinding
import com.quamerel.fei.ui.list.BaseListItem
import com.quamerel.fei.ui.list.ListAdapter

fun showListDialog(
  activity: BaseActivity,
  items: List<BaseListItem>,
  onDismissCallback: () -> Unit
): Pair<AlertDialog, ListAdapter>? {
  val adapter = ListAdapter(activity)
  adapter.setItems(items)
  return showListDialog(activity, adapter, onDismissCallback)
}

fun showListDialog(
  activity: BaseActivity,
  adapter: ListAdapter,
  onDismissCallback: () -> Unit
): Pair<AlertDialog, ListAdapter>? {
  return try {
    val layoutInflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
      as LayoutInflater
    val bind = FragmentListDialogBinding.inflate(layoutInflater)
    bind.list.layoutManager = LinearLayoutManager(activity)
    bind.list.adapter = adapter
    bind.list.itemAnimator = null
    bind.list.setBackgroundColor(getColorTheme().componentBackground)

    // The dismiss listener runs the callback on any dismissal, whether a button handler dismissed
    // the dialog or the user cancelled it.
    val dialog = AlertDialog.Builder(activity)
      .setView(bind.root)
      .setOnDismissListener { onDismissCallback.invoke() }
      .show()
    Pair(dialog, adapter)
  } catch (e: Exception) {
    // Any failure while inflating or showing is logged and returned as null instead of being
    // propagated.
    e.printStackTrace()
    null
  }
}
