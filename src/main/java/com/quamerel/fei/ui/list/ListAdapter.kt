package com.quamerel.fei.ui.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.ui.pages.ListLinearLayoutManager

/**
 * Adapter for determining and displaying list item inside RecyclerViews.
 *
 * Each item's view type is the layout id of its [BaseListItem] class, so a
 * new class extending [BaseListItem] has to be made for any kind of item
 * added to the [ListAdapter].
 */
class ListAdapter(val activity: BaseActivity) :
    RecyclerView.Adapter<BaseFeedItemView>() {
    ////////////////////////////////////////////////////////////////////////////
    // VARIABLES
    ////////////////////////////////////////////////////////////////////////////
    /** List of items shown in the RecyclerView. */
    private val items = ArrayList<BaseListItem>()

    /** See [ListLinearLayoutManager] for parameter description. */
    var layoutManager: ListLinearLayoutManager? = null

    ////////////////////////////////////////////////////////////////////////////
    // FUNCTIONS
    ////////////////////////////////////////////////////////////////////////////
    /** Boilerplate item count function. */
    override fun getItemCount(): Int = items.size

    /** Defines the view types considered during the adapter item process. */
    override fun getItemViewType(position: Int): Int =
        items[position].getListItemLayoutId()

    /** Creates a [BaseFeedItemView] based on the layout of its view type. */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseFeedItemView {
        // Uses the view type to inflate the proper layout, see BaseListItem's
        // getListItemLayoutId() method implementation from whichever class
        // extends it.
        val itemView = LayoutInflater.from(parent.context)
            .inflate(viewType, parent, false)
        // Uses the inflated view to create and return a BaseFeedItemView.
        return BaseFeedItemView(itemView)
    }

    /**
     * Boilerplate onBindViewHolder() function that uses the call to set up
     * its object-specific layout.
     */
    override fun onBindViewHolder(view: BaseFeedItemView, position: Int) {
        // The view holder may be a recycled one, so each item must fully reset the view on every
        // bind.
        val item = items[position]
        item.formatListItem(activity, view.itemView, position)
    }

    /** Getter that returns [items]. */
    fun getItems(): List<BaseListItem> {
        // This returns the adapter's own list, so a held reference shows later setItems contents.
        return items
    }

    /**
     * Sets all the necessary fields and notifies an update for child view
     * items.
     */
    fun setItems(items: List<BaseListItem>) {
        // Sets all the new items.
        this.items.clear()
        this.items.addAll(items)

        // Additional post-processing step after updating [items].
        for ((listItemIndex, listItem) in this.items.withIndex()) {
            // Items take the layout manager current at this call, so it must be assigned before
            // setItems.
            listItem.layoutManager = layoutManager
            listItem.adapter = this
            // The index equals the item's position in the adapter at the time of this call.
            listItem.index = listItemIndex
        }

        // Updates child items and returns.
        notifyDataSetChanged()
    }
}
