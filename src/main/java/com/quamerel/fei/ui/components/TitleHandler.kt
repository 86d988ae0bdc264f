package com.quamerel.fei.ui.components

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.helpers.BetterTextBuilder

/**
 * Switches the action bar title between the page name and a text editor whose input goes to the
 * page, e.g. a feed search.
 */
class TitleHandler(
    private val activity: BaseActivity,
    private val titleText: TextView,
    private val titleEditor: EditText
) {
    /** The page's receiver while the editor is shown; null while the title is shown. */
    private var inputMethod: TitleInputMethod? = null

    init {
        titleEditor.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                inputMethod?.onInput(s?.toString() ?: "")
            }
        })
        // The input is already applied as it is typed, so the keyboard's action only closes it.
        titleEditor.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                removeFocus()
                true
            } else {
                false
            }
        }
    }

    fun setTitle(title: BetterTextBuilder) {
        // Cleared before the text so emptying the editor does not reach the old page.
        inputMethod = null
        if (titleEditor.visibility == View.VISIBLE) {
            removeFocus()
            titleEditor.setText("")
            titleEditor.visibility = View.GONE
        }
        titleText.text = title.build()
        titleText.visibility = View.VISIBLE
    }

    /**
     * Shows the editor and sends its input to [input]. Called again while the editor is open, it
     * only swaps the receiver and keeps what was typed.
     */
    fun enableEditor(input: TitleInputMethod) {
        val isOpening = titleEditor.visibility != View.VISIBLE
        if (isOpening) {
            inputMethod = null
            titleEditor.setText("")
            titleText.visibility = View.GONE
            titleEditor.visibility = View.VISIBLE
        }
        inputMethod = input
        if (isOpening) {
            titleEditor.requestFocus()
            getInputMethodManager()?.showSoftInput(titleEditor, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    fun removeFocus() {
        titleEditor.clearFocus()
        getInputMethodManager()?.hideSoftInputFromWindow(titleEditor.windowToken, 0)
    }

    private fun getInputMethodManager(): InputMethodManager? =
        activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
}
