package com.quamerel.fei.ui.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.store.getColorTheme
import com.quamerel.fei.databinding.PageListBinding
import com.quamerel.fei.ui.list.ListAdapter

/**
 * Page that shows a list of [com.quamerel.fei.ui.list.BaseListItem]s. Once its view exists the
 * page gets [onPageReady] and then [onRefresh]; a pull on the list calls [onRefresh] again.
 */
abstract class ListPage : BasePage() {
    private var tempBinding: PageListBinding? = null
    private var tempAdapter: ListAdapter? = null
    private var layoutManager: ListLinearLayoutManager? = null

    /**
     * Throws if read before onCreateView has run. The adapter outlives a recreated view, so
     * items set earlier stay.
     */
    val adapter: ListAdapter
        get() = tempAdapter!!

    /** Sets up the page's items; called once for each created view. */
    open fun onPageReady(activity: BaseActivity) {}

    /** Called after [onPageReady] and on each pull on the list. */
    open fun onRefresh(activity: BaseActivity) {}

    /** Scrolls so the item at [index] is at the top of the list. */
    fun scrollTo(index: Int) {
        layoutManager?.scrollToPositionWithOffset(index, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = PageListBinding.inflate(inflater, container, false)
        tempBinding = binding

        val activity = requireActivity() as BaseActivity
        val layoutManager = ListLinearLayoutManager(activity)
        this.layoutManager = layoutManager
        val adapter = tempAdapter ?: ListAdapter(activity).also { tempAdapter = it }
        // Items take the layout manager when they are set, so it is assigned first.
        adapter.layoutManager = layoutManager

        binding.list.layoutManager = layoutManager
        binding.list.adapter = adapter
        // Without an item animator, item changes redraw at once.
        binding.list.itemAnimator = null
        binding.list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                onPageScroll(dy)
            }
        })

        val colorTheme = getColorTheme()
        binding.swipeRefresh.setColorSchemeColors(colorTheme.accent)
        binding.swipeRefresh.setProgressBackgroundColorSchemeColor(colorTheme.componentBackground)
        binding.swipeRefresh.setOnRefreshListener {
            baseActivity?.let { onRefresh(it) }
            binding.swipeRefresh.isRefreshing = false
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        baseActivity?.let {
            onPageReady(it)
            onRefresh(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the old list from the kept adapter, so the adapter does not hold it.
        tempBinding?.let { it.list.adapter = null }
        tempBinding = null
    }
}
