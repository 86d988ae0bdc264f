package com.quamerel.fei.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.quamerel.fei.common.data.store.getColorTheme
import com.quamerel.fei.common.menus.MenuOption
import com.quamerel.fei.databinding.ActivityMenuBinding
import com.quamerel.fei.databinding.FragmentMenuOptionBinding

/**
 * The "More Options" sheet. The options' actions are lambdas, which an Intent cannot carry, so
 * they wait in the companion until this activity shows them; the chosen one runs afterwards in the
 * activity that opened the sheet.
 */
class MenuActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMenuBinding
    private var shownOptions: List<Pair<MenuOption, () -> Unit>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMenuBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // After a process restart the pending options are gone, so there is nothing to show.
        val options = pendingOptions
        if (options == null) {
            finish()
            return
        }

        shownOptions = options
        setupColors()
        setupOptions(options)
        setupSheet()
    }

    private fun setupColors() {
        val theme = getColorTheme()
        binding.bottomSheet.setBackgroundColor(theme.componentBackground)
        binding.bottomSheetDragHandle.setColorFilter(theme.divider)
    }

    private fun setupOptions(options: List<Pair<MenuOption, () -> Unit>>) {
        val theme = getColorTheme()
        val rows = listOf(
            binding.menuOption0, binding.menuOption1, binding.menuOption2, binding.menuOption3,
            binding.menuOption4, binding.menuOption5, binding.menuOption6, binding.menuOption7,
            binding.menuOption8, binding.menuOption9, binding.menuOption10, binding.menuOption11,
            binding.menuOption12, binding.menuOption13, binding.menuOption14, binding.menuOption15
        )

        // The layout has sixteen rows; options past them are not shown.
        rows.forEachIndexed { index, row ->
            val option = options.getOrNull(index)
            if (option == null) {
                row.root.visibility = View.GONE
            } else {
                bindOption(row, option.first, theme.commentText, theme.actionBarIcon)
                row.menuOptionHolder.setOnClickListener { choose(option.second) }
            }
        }
    }

    private fun bindOption(row: FragmentMenuOptionBinding, option: MenuOption, textColor: Int, iconColor: Int) {
        row.root.visibility = View.VISIBLE
        row.text.text = option.title
        row.text.setTextColor(textColor)
        row.icon.setImageResource(option.icon)
        row.icon.setColorFilter(iconColor)
    }

    private fun setupSheet() {
        val params = binding.bottomSheet.layoutParams as? CoordinatorLayout.LayoutParams
        val behavior = (params?.behavior as? BottomSheetBehavior<*>)
            ?: BottomSheetBehavior<View>().also { params?.behavior = it }
        behavior.isHideable = true
        behavior.skipCollapsed = true
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) finish()
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        // A tap beside the sheet closes it without choosing.
        binding.menuContentHolder.setOnClickListener { finish() }
    }

    private fun choose(action: () -> Unit) {
        val caller = menuCaller
        pendingOptions = null
        menuCaller = null
        finish()
        // Posted so the action runs once this sheet is on its way out; an action that opens a
        // page or a dialog then does so over the calling activity.
        Handler(Looper.getMainLooper()).post {
            if (caller != null && !caller.isFinishing && !caller.isDestroyed) {
                action()
            }
        }
    }

    override fun onDestroy() {
        // Only a sheet closed without a choice clears its options; a rotation keeps them, and a
        // sheet opened meanwhile by the chosen action keeps its own.
        if (isFinishing && pendingOptions === shownOptions) {
            pendingOptions = null
            menuCaller = null
        }
        super.onDestroy()
    }

    companion object {
        private var pendingOptions: List<Pair<MenuOption, () -> Unit>>? = null
        private var menuCaller: BaseActivity? = null

        fun showBottomSheetMenu(activity: BaseActivity, options: List<Pair<MenuOption, () -> Unit>>) {
            if (options.isEmpty()) return
            pendingOptions = options
            menuCaller = activity
            activity.startActivity(Intent(activity, MenuActivity::class.java))
        }
    }
}
