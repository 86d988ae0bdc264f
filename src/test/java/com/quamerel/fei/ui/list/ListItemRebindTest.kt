package com.quamerel.fei.ui.list

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.quamerel.fei.R
import com.quamerel.fei.TestApp
import com.quamerel.fei.activities.MainActivity
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.settings.DefinedValue
import com.quamerel.fei.common.settings.avoidDuplicateFiles
import com.quamerel.fei.ui.list.shared.Icon
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A list recycles its row views: a row bound for one item and then for another keeps nothing of
 * the first.
 */
@RunWith(RobolectricTestRunner::class)
class ListItemRebindTest {

    private lateinit var main: MainActivity

    @Before
    fun launch() {
        main = TestApp.launch()
    }

    @Test
    fun aRowBoundAgainKeepsNothingOfTheItemBefore() {
        // A checkbox of a setting, reused for a plain checkbox: a tap reaches only the new item.
        val settingItem = CheckBoxSettingListItem(avoidDuplicateFiles, text = text("Setting"))
        var toggled: Boolean? = null
        val plainItem = CheckBoxSettingListItem(false, text("Plain"), onClickCallback = { toggled = it })
        val checkRow = bind(settingItem)
        plainItem.formatListItem(main, checkRow, 0)
        checkRow.findViewById<CheckBox>(R.id.setting_check_box).performClick()
        assertEquals(true, toggled)
        assertEquals(DefinedValue.ON, avoidDuplicateFiles.getValue(main))

        // A row with a line limit and links, reused for one with neither.
        val actionRow = bind(ActionableTextListItem(text("One"), text("See https://example.org"), textMaxLine = 1, enableAutoLink = true))
        ActionableTextListItem(text("Two"), text("Plain words")).formatListItem(main, actionRow, 0)
        assertEquals(Int.MAX_VALUE, actionRow.findViewById<TextView>(R.id.action_text).maxLines)
        assertEquals(0, actionRow.findViewById<TextView>(R.id.description).autoLinkMask)

        // Icons given their own colour keep it: the row lays no tint of its own over them.
        ActionableTextListItem(text("Three"), icon = Icon(R.drawable.round_check_24, Color.RED),
            secondaryIcon = Icon(R.drawable.round_check_24, Color.RED)).formatListItem(main, actionRow, 0)
        assertNull(actionRow.findViewById<ImageView>(R.id.icon).imageTintList)
        assertNull(actionRow.findViewById<ImageView>(R.id.secondary_icon).imageTintList)
    }

    private fun text(text: String) = BetterTextBuilder(main).append(text)

    private fun bind(item: BaseListItem): View =
        LayoutInflater.from(main).inflate(item.getListItemLayoutId(), FrameLayout(main), false)
            .also { item.formatListItem(main, it, 0) }
}
