/*
 * Builds a message dialog from list items and shows it through showListDialog. Setters store an
 * optional title, up to three labelled button callbacks and a dismiss callback, and each returns
 * the same instance for chaining. show() turns these into a header item, a text item and one
 * button row, skipping any part that was not set. Each button runs its callback and then dismisses
 * the dialog, which in turn fires the dismiss callback.
 */
package com.quamerel.fei.common.helpers

import android.app.AlertDialog
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.ui.list.ButtonListItem
import com.quamerel.fei.ui.list.HeaderListItem
import com.quamerel.fei.ui.list.TextListItem

class DialogMessage {
  private val activity: BaseActivity
  /**
   * Each constructor sets exactly one of messageText and messageBetter, and both set messageId to
   * null.
   */
  private val messageText: String?
  private val messageBetter: BetterTextBuilder?
  private val messageId: Int?
  private var title: String? = null
  /**
   * A button is shown only when both its label and its callback are set, and each setter sets the
   * two together.
   */
  private var positiveMessage: String? = null
  private var positiveCallback: (() -> Unit)? = null
  private var negativeMessage: String? = null
  private var negativeCallback: (() -> Unit)? = null
  private var neutralMessage: String? = null
  private var neutralCallback: (() -> Unit)? = null
  private var onDismissCallback: (() -> Unit)? = null

  constructor(activity: BaseActivity, message: BetterTextBuilder) {
    this.activity = activity
    this.messageText = null
    this.messageId = null
    this.messageBetter = message
  }
  constructor(activity: BaseActivity, messageText: String) {
    this.activity = activity
    this.messageText = messageText
    this.messageId = null
    this.messageBetter = null
  }

  fun setTitle(title: String?): DialogMessage {
    this.title = title
    return this
  }

  fun setPositiveCallback(message: String, callback: () -> Unit): DialogMessage {
    this.positiveMessage = message
    this.positiveCallback = callback
    return this
  }

  fun setNegativeCallback(message: String, callback: () -> Unit): DialogMessage {
    this.negativeMessage = message
    this.negativeCallback = callback
    return this
  }

  fun setNeutralCallback(message: String, callback: () -> Unit): DialogMessage {
    this.neutralMessage = message
    this.neutralCallback = callback
    return this
  }

  fun setOnDismissCallback(callback: () -> Unit): DialogMessage {
    this.onDismissCallback = callback
    return this
  }

  fun show() {
    // Declared before the button lambdas so they can capture it. It is assigned only after
    // showListDialog returns and stays null if that failed, in which case a button runs its
    // callback without dismissing.
    var dialog: AlertDialog? = null

    // The title becomes a header item, and with no title no header is added.
    val titleItem = title?.let {
      val better = BetterTextBuilder(activity)
        .append(it, false, true, false)
      HeaderListItem(better, false)
    }

    // A plain string is wrapped in a new BetterTextBuilder; otherwise the prebuilt builder from
    // the constructor is used.
    val message = messageText?.let { BetterTextBuilder(activity).append(it) }
      ?: messageBetter
    val messageItem = message?.let { TextListItem(it, true) }

    val buttons: MutableList<Pair<String, () -> Unit>> = ArrayList()
    // Buttons are added in neutral, negative, positive order
    safeLet(neutralMessage?.uppercase(), neutralCallback) { buttonText, callback ->
      buttons.add(Pair(buttonText) {
        callback()
        dialog?.dismiss()
      })
    }
    safeLet(negativeMessage?.uppercase(), negativeCallback) { buttonText, callback ->
      buttons.add(Pair(buttonText) {
        callback()
        dialog?.dismiss()
      })
    }
    safeLet(positiveMessage?.uppercase(), positiveCallback) { buttonText, callback ->
      buttons.add(Pair(buttonText) {
        callback()
        dialog?.dismiss()
      })
    }
    // Buttons fill the row's slots in the order they were added. With only neutral and positive
    // set, the slots are neutral, positive, null, and with only a positive button it takes the
    // first slot.
    val buttonItems: ButtonListItem? = if (buttons.isNotEmpty()) {
      ButtonListItem(
        buttons[0],
        buttons.getOrNull(1),
        buttons.getOrNull(2),
        true,
        true,
        false
      )
    } else {
      null
    }

    // listOfNotNull drops the parts that were not set, so a dialog with only a message has a
    // single item.
    val items = listOfNotNull(titleItem, messageItem, buttonItems)

    // The lambda reads onDismissCallback when the dialog is dismissed, so a callback set after
    // show() is still used.
    dialog = showListDialog(activity, items) {
      onDismissCallback?.invoke()
    }?.first
  }
}
