package com.quamerel.fei.ui.list

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.appcompat.content.res.AppCompatResources

import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.store.getColorTheme
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.widgets.EnLinkMovementMethod
import com.quamerel.fei.databinding.ListItemInputBinding
import com.quamerel.fei.ui.list.shared.Icon

/**
 * Row with a text field, an optional description above it and an optional icon beside it.
 *
 * Each change of the text goes to the change callback. The keyboard's action key, or a tap on the
 * icon when the row has no icon callback, submits the text; a submit or icon callback that
 * returns true has used the text, which then clears the field.
 */
class InputListItem(
    value: String? = null,
    hintText: String? = null,
    description: BetterTextBuilder? = null,
    icon: Icon? = null,
    inputType: Int = InputType.TYPE_CLASS_TEXT,
    isMultiline: Boolean = false,
    maxLength: Int? = null,
    onValueChangeCallback: ((String) -> Unit)? = null,
    onInput: ((String) -> Boolean)? = null,
    onIconClick: (() -> Boolean)? = null
) : BaseListItem() {
    /** The field's text; set it and call notifyItemChange to show a new text. */
    var value: String = value ?: ""

    private val hint: String? = hintText
    private val description: BetterTextBuilder? = description
    private val icon: Icon? = icon
    private val inputType: Int = inputType
    private val isMultiline: Boolean =
        isMultiline || inputType and InputType.TYPE_TEXT_FLAG_MULTI_LINE != 0
    private val maxLength: Int? = maxLength
    private val onValueChange: ((String) -> Unit)? = onValueChangeCallback
    private val onSubmit: ((String) -> Boolean)? = onInput
    private val onIconClick: (() -> Boolean)? = onIconClick

    private var isFocusRequested = false

    /** Puts the cursor into the field at the next bind, which this call asks for. */
    fun requestFocus() {
        isFocusRequested = true
        notifyItemChange()
    }

    override fun getListItemLayoutId(): Int = R.layout.list_item_input

    override fun formatListItem(activity: BaseActivity, view: View, position: Int) {
        val binding = ListItemInputBinding.bind(view)
        val colorTheme = getColorTheme()
        val input = binding.input

        binding.root.setBackgroundColor(colorTheme.componentBackground)

        description?.let {
            binding.description.movementMethod =
                if (it.hasActionable) EnLinkMovementMethod.getInstance() else null
            binding.description.text = it.build()
            binding.description.setTextColor(colorTheme.insightComponent)
            binding.description.visibility = View.VISIBLE
        } ?: run {
            binding.description.visibility = View.GONE
        }

        // The watcher of the item bound before is removed, so neither the text set below nor later
        // typing reaches that item.
        (input.tag as? TextWatcher)?.let { input.removeTextChangedListener(it) }

        // A type with flags but no class, e.g. only capital letters, is taken as text.
        var type = inputType
        if (type and InputType.TYPE_MASK_CLASS == 0) {
            type = type or InputType.TYPE_CLASS_TEXT
        }
        if (isMultiline) {
            type = type or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        }
        // The input type also switches the field between one line and many.
        input.inputType = type
        if (isMultiline) {
            input.minLines = MULTILINE_MIN_LINES
            input.maxLines = Int.MAX_VALUE
            input.imeOptions = EditorInfo.IME_ACTION_NONE
        } else {
            input.setLines(1)
            input.imeOptions = if (onSubmit != null) EditorInfo.IME_ACTION_GO else EditorInfo.IME_ACTION_DONE
        }
        input.filters = maxLength?.let { arrayOf<InputFilter>(InputFilter.LengthFilter(it)) } ?: arrayOf()
        input.hint = hint
        input.setTextColor(colorTheme.actionableComponent)
        input.setHintTextColor(colorTheme.insightComponent)
        // Setting an equal text would move the cursor while the user types.
        if (input.text.toString() != value) {
            input.setText(value)
            input.setSelection(input.text.length)
        }

        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val newValue = s?.toString() ?: ""
                if (newValue != value) {
                    value = newValue
                    onValueChange?.invoke(newValue)
                }
            }
        }
        input.addTextChangedListener(watcher)
        input.tag = watcher

        input.setOnEditorActionListener { _, actionId, event ->
            val isEnterKey = event != null && event.keyCode == KeyEvent.KEYCODE_ENTER
                    && event.action == KeyEvent.ACTION_DOWN
            // In a multi-line field the enter key starts a new line.
            if (!isMultiline && (actionId != EditorInfo.IME_NULL || isEnterKey)) {
                submit(activity, input)
                true
            } else {
                false
            }
        }

        icon?.let {
            val iconDrawable = AppCompatResources.getDrawable(activity, it.id)
            it.color?.let { color -> iconDrawable?.setTint(color) }
            binding.icon.setImageDrawable(iconDrawable)
            binding.icon.imageTintList = colorTheme.actionableComponentStateList
            binding.icon.setOnClickListener {
                val iconCallback = onIconClick
                if (iconCallback != null) {
                    if (iconCallback()) {
                        input.setText("")
                    }
                } else {
                    submit(activity, input)
                }
            }
            binding.icon.visibility = View.VISIBLE
        } ?: run {
            binding.icon.setOnClickListener(null)
            binding.icon.visibility = View.GONE
        }

        binding.divider.setDividerColor(colorTheme.divider)

        if (isFocusRequested) {
            isFocusRequested = false
            input.requestFocus()
            input.setSelection(input.text.length)
            getInputMethodManager(activity)?.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * Hands the text to the submit callback and closes the keyboard. Clearing the field goes
     * through the watcher, so the change callback hears the empty text too.
     */
    private fun submit(activity: BaseActivity, input: EditText) {
        getInputMethodManager(activity)?.hideSoftInputFromWindow(input.windowToken, 0)
        input.clearFocus()
        if (onSubmit?.invoke(value) == true) {
            input.setText("")
        }
    }

    private fun getInputMethodManager(activity: BaseActivity): InputMethodManager? =
        activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

    companion object {
        private const val MULTILINE_MIN_LINES = 3
    }
}
