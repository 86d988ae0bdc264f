/*
 * Shows a list of Fab entries as RecyclerView items and replaces the whole list through setFabs.
 * Each bind themes the button and then shows one mode, in priority order: an icon, then text, then
 * a countdown. A countdown runs through the injected setTimer, whose ticks rewrite the label and
 * whose finish runs the Fab's callback. A click runs callback directly, except on a countdown Fab,
 * where it resets the timer and runs secondaryCallback.
 */
package com.quamerel.fei.common.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.store.getColorTheme
import com.quamerel.fei.common.helpers.parseTime
import com.quamerel.fei.common.helpers.resetTimer
import com.quamerel.fei.databinding.ListItemFeedFabBinding

/**
 * Adapter for binding Floating Action Button (FAB) views.
 *
 * @property activity The [BaseActivity] context in which the adapter is being used.
 */
class FabAdapter(
    val activity: BaseActivity,
    private val setTimer: (Long, onTick: (Long) -> Unit, onFinish: () -> Unit) -> Unit
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * List of FABs to be displayed in the UI.
     */
    val fabs: ArrayList<Fab> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ListItemFeedFabBinding.bind(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_feed_fab, parent, false)
        )

        return FabView(binding, parent.context)
    }

    override fun getItemCount(): Int {
        return fabs.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Only FabView holders are bound; any other holder type is left unchanged.
        if (viewHolder is FabView) {
            val fab = fabs[position]
            formatFab(viewHolder, fab)
        }
    }

    /**
     * Update the list of FABs bound to the adapter.
     */
    fun setFabs(newFabs: List<Fab>) {
        this.fabs.clear()
        this.fabs.addAll(newFabs)
        // The whole list is rebound because no per-item change range is computed.
        notifyDataSetChanged()
    }

    /**
     * Format the FAB with the properties specified in the [Fab] data instance
     */
    private fun formatFab(fabView: FabView, fab: Fab) {
        // Colours are applied on every bind so recycled holders pick up the current theme.
        val theme = getColorTheme()

        fabView.fabText.setTextColor(theme.componentBackground)
        fabView.fabButton.imageTintList = theme.componentBackgroundStateList
        fabView.fabButton.backgroundTintList = theme.accentStateList

        // The primary constructor allows several modes to be set at once. Only the first non-null
        // field wins, so a Fab with both iconId and text shows only the icon. With none set, the
        // label and image keep whatever they held before.
        when {
            fab.iconId != null -> {
                fabView.fabText.visibility = View.GONE
                // The text is cleared because holders are recycled and may still hold an earlier
                // Fab's label.
                fabView.fabText.text = ""
                fabView.fabButton.setImageResource(fab.iconId)
            }

            fab.text != null -> {
                fabView.fabText.visibility = View.VISIBLE
                fabView.fabText.text = fab.text
                fabView.fabButton.setImageDrawable(null)
            }

            fab.countdownTime != null -> {
                fabView.fabText.visibility = View.VISIBLE
                // Every bind of a countdown Fab calls setTimer again. The label stays as it was
                // until the first tick arrives.
                setTimer(
                    fab.countdownTime,
                    { onTimerTick(fabView.fabText, it) },
                    fab.callback
                )
                fabView.fabButton.setImageDrawable(null)
            }
        }

        val onClick: () -> Unit = {
            when {
                // For a countdown Fab, callback runs only when the timer finishes. A click resets
                // the timer instead and runs secondaryCallback, which may be null.
                fab.countdownTime != null -> {
                    resetTimer()
                    fab.secondaryCallback?.invoke()
                }
                else -> fab.callback()
            }
        }
        // The same handler is set on the row and on the button, so a tap on either behaves the
        // same.
        fabView.binding.root.setOnClickListener { onClick() }
        fabView.fabButton.setOnClickListener { onClick() }
    }

    /**
     * Update the text displayed on the FAB based on the remaining time.
     */
    private fun onTimerTick(text: TextView, time: Long) {
        text.text = "Refresh\n${parseTime(time)}"
    }
}
