package com.quamerel.fei.ui.pages

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.records.Board
import com.quamerel.fei.common.records.PageContextBuilder

/**
 * One home tab per saved board. A tab's page is made once and kept, so HomePage.getItem and the
 * pager always talk to the same page instance.
 */
class HomeTabsAdapter(
    private val activity: BaseActivity,
    fm: FragmentManager,
    private val boards: List<Board>,
    // HomePage selects this tab itself; the adapter builds every tab the same way.
    @Suppress("UNUSED_PARAMETER") homeBoardIndex: Int
) : FragmentStatePagerAdapter(fm) {

    val pages: MutableList<BasePage?> = MutableList(boards.size) { null }

    override fun getCount(): Int = boards.size

    override fun getItem(index: Int): BasePage {
        return pages[index] ?: boards[index].let { board ->
            PageContextBuilder(board.pageType, board.source).apply {
                boardId = board.id
            }.build().fragment
        }.also { pages[index] = it }
    }

    // The same board label as the board manager and the Selected page.
    override fun getPageTitle(position: Int): CharSequence? =
        Source.FEI.app.getBoardDescription(activity, boards[position])
}
