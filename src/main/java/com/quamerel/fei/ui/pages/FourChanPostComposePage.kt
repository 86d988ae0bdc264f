/*
 * A compose form for starting a new thread or replying in an existing one, whose draft fields live
 * in the companion object so they outlast any single page instance. onPageReady first files the
 * previous draft into drafts under a "board-thread" key, then restores this thread's draft or
 * resets the fields, and only then builds the list rows from those values. Row callbacks write
 * user edits straight back into the companion fields, and update methods change a row and call
 * notifyItemChange. Submitting checks hasValidContent, copies the draft into static fields of a
 * submission page and opens it. A web-page success returns through onActionable, which saves the
 * post, drops the stored draft and clears the fields.
 */
package com.quamerel.fei.ui.pages

import android.os.Handler
import android.os.Looper
import android.text.InputType
import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.activities.getMainActivity
import com.quamerel.fei.common.data.store.trackedThreadStore
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.DialogMessage
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.helpers.safeLet
import com.quamerel.fei.common.helpers.scope
import com.quamerel.fei.common.helpers.showListDialog
import com.quamerel.fei.common.helpers.showSnackBar
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.Actionable
import com.quamerel.fei.common.records.ActionableBuilder
import com.quamerel.fei.common.records.BoardMetadata
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.common.records.getBoardMetadata
import com.quamerel.fei.common.services.fetchFeedCards
import com.quamerel.fei.common.settings.DefinedValue
import com.quamerel.fei.common.settings.attachmentFilenamePreference
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.common.settings.shouldSavePostToBookmarkPage
import com.quamerel.fei.common.settings.shouldSavePostToPostPage
import com.quamerel.fei.ui.list.ActionableTextListItem
import com.quamerel.fei.ui.list.BaseListItem
import com.quamerel.fei.ui.list.ButtonListItem
import com.quamerel.fei.ui.list.EnumRadioSettingOption
import com.quamerel.fei.ui.list.FlagListItem
import com.quamerel.fei.ui.list.HeaderListItem
import com.quamerel.fei.ui.list.ImageListItem
import com.quamerel.fei.ui.list.InputListItem
import com.quamerel.fei.ui.list.RadioSettingListItem
import com.quamerel.fei.ui.list.SwitchSettingFeedItem
import com.quamerel.fei.ui.list.TextListItem
import com.quamerel.fei.ui.list.shared.Icon
import com.quamerel.fourchan.createCardFromRawInput
import com.quamerel.fourchan.fourChanHosts
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest
import java.util.UUID
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A ListPage whose rows are built once in onPageReady and then changed in place by the update
 * methods.
 */
class FourChanPostComposePage : ListPage() {

    /**
     * Draft state shared by every instance of this page, so the text survives when the page is
     * closed and reopened; boardId and threadId record which thread the current draft belongs to.
     */
    companion object {
        private var boardId: String? = null
        private var threadId: String? = null
        /**
         * An empty string means the board's default flag, both in the flag row and in the flag
         * picker.
         */
        private var flag: String = ""
        private var isSpoiler: Boolean = false
        private var subject: String? = null
        private var comment: String? = null
        /**
         * The picked file; its extension is taken from this file even after the name below is
         * edited.
         */
        private var attachment: File? = null
        /**
         * Base name without extension, shown as "$attachmentName.${file.extension}" and editable
         * in the attachment dialog.
         */
        private var attachmentName: String? = null
        private var username: String? = null
        /**
         * Free text that the option buttons append keywords to, with no separator.
         */
        private var options: String? = null
    }

    /**
     * Loaded from the board id; while it is null the flag row is left out and the comment limit
     * falls back to 2000.
     */
    private var boardMetadata: BoardMetadata? = null

    /**
     * Rows are kept as fields so later update methods can change their text, icon or value and
     * refresh them.
     */
    private var addAttachmentItem: ActionableTextListItem? = null
    private var addFlagItem: FlagListItem? = null
    private var addOptionItem: ButtonListItem? = null
    private var addRsaKeyPairItem: ActionableTextListItem? = null
    private var optionsItem: InputListItem? = null
    private var subjectItem: InputListItem? = null
    private var commentItem: InputListItem? = null
    private var commentCountItem: TextListItem? = null
    private var submitItemTitle: HeaderListItem? = null
    private var submitItem: ActionableTextListItem? = null
    private var submitAltItem: ActionableTextListItem? = null
    private var additionalHeaderItem: HeaderListItem? = null
    private var bookmarkSettingItem: SwitchSettingFeedItem? = null
    private var trackSettingsItem: SwitchSettingFeedItem? = null
    private var authenticationItem: ActionableTextListItem? = null
    private var usernameItem: InputListItem? = null

    /**
     * Default comment limit, replaced by the board's maxCommentChars once metadata is found.
     */
    private var maxCommentLength = 2000

    /**
     * Picks the page title from the context, e.g. board "g" with no thread gives "Post to /g/",
     * and with thread "123" gives "Reply to" followed by "/g/123/" on a new line.
     */
    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        val title = if (pageContext.boardId == null) {
            ""
        } else if (pageContext.threadId == null) {
            "Post to /${pageContext.boardId}/"
        } else {
            "Reply to \n/${pageContext.boardId}/${pageContext.threadId}/"
        }

        return BetterTextBuilder(activity)
            .append(title)
    }

    /**
     * The menu entry calls postContent, which offers the same two submit paths as the rows.
     */
    override fun getMenuOptions(activity: BaseActivity): MenuBuilder {
        return MenuBuilder(activity)
            .addPostContentOption(this::postContent)
    }

    /**
     * The order here matters: the old draft must be filed under its own key before the companion
     * fields are overwritten by the restore or the reset.
     */
    override fun onPageReady(activity: BaseActivity) {
        // Keep the previous draft so it can be restored when returning to the same thread
        safeLet(boardId, threadId) { id, threadId ->
            drafts["$id-$threadId"] = DraftPost(
                boardId = id,
                threadId = threadId,
                isSpoiler = isSpoiler,
                flag = flag,
                username = username,
                options = options,
                subject = subject,
                comment = comment,
                attachment = attachment,
                attachmentName = attachmentName
            )
        }

        // Restores the draft stored for this page's thread, e.g. board "g" and thread "123" look
        // up the key "g-123".
        safeLet(pageContext.boardId, pageContext.threadId) { boardId, threadId ->
            val key = "$boardId-$threadId"
            // Returning null when nothing is stored makes the run branch below reset the draft for
            // this thread.
            val draftPost = drafts[key] ?: return@safeLet null

            // The lambda parameters shadow the companion fields, so the Companion prefix is needed
            // to write them.
            Companion.boardId = boardId
            Companion.threadId = threadId

            isSpoiler = draftPost.isSpoiler
            flag = draftPost.flag
            username = draftPost.username
            options = draftPost.options
            subject = draftPost.subject
            comment = draftPost.comment
            attachment = draftPost.attachment
            attachmentName = draftPost.attachmentName

        } ?: run {
            // Clears every field and binds the empty draft to this page's board and thread.
            resetDraft()
        }

        // Read after the restore or reset, so the metadata matches the board of the draft now
        // loaded.
        boardMetadata = boardId?.let { getBoardMetadata(it) }
        maxCommentLength = boardMetadata?.maxCommentChars ?: 2000

        // Only an empty draft gets prefilled, using the most recent name from the saved username
        // history.
        if (username == null) {
            username = getLastUsername(activity)
        }

        // An unaccepted terms notice opens a dialog that can close this page again.
        val termsOfServiceAccepted = getSettings(activity).isTermsOfServerAccepted()
        if (!termsOfServiceAccepted) {
            showTermsOfServiceMessage()
        }

        // Created with an empty click handler because updateAddAttachmentItem sets the real text,
        // icon and callback at once.
        addAttachmentItem = ActionableTextListItem(
            BetterTextBuilder(activity)
                .append("Add File Attachment"),
            onClickCallback = {}
        )
        updateAddAttachmentItem(activity)

        // The flag row exists only when the board lists at least one flag; otherwise the field
        // stays null and listOfNotNull drops it.
        boardMetadata?.supportedFlags?.let { supportedFlags ->
            if (supportedFlags.isNotEmpty()) {
                addFlagItem = FlagListItem(
                    name = BetterTextBuilder(activity),
                    showCheckIcon = false,
                    onClickCallback = {
                        showFlagListDialog(activity, supportedFlags)
                    }
                )
                updateFlagSelectionMessage(activity, supportedFlags)
            }
        }

        // Each button appends a keyword to the options, e.g. pressing Sage and then Fortune gives
        // "sagefortune". Only the dice button moves focus to the options input, after appending
        // "dice+".
        addOptionItem = ButtonListItem(
            "Add Sage" to { appendToOption("sage", requestFocus = false) },
            "Add Fortune" to { appendToOption("fortune", requestFocus = false) },
            "Add Dice" to { appendToOption("dice+", requestFocus = true) }
        )

        // Edits go straight into the companion options, which appendToOption also writes to.
        optionsItem = InputListItem(
            value = options ?: "",
            hintText = "Options",
            onValueChangeCallback = {
                options = it
            }
        )

        // The history icon opens the name picker instead of changing the typed value.
        usernameItem = InputListItem(
            value = username ?: "",
            hintText = "Username",
            onValueChangeCallback = {
                username = it
            },
            icon = Icon(R.drawable.round_history_24),
            onIconClick = {
                chooseNewUsername(activity)
                false
            }
        )
        // Writes the current username into the row and refreshes it.
        updateUsernameItem(activity)

        // A subject field is offered only when there is no thread id, that is, when starting a new
        // thread.
        if (pageContext.threadId == null) {
            subjectItem = InputListItem(
                value = subject ?: "",
                hintText = "Subject",
                onValueChangeCallback = {
                    subject = it
                }
            )
        }

        // Runs before the comment row is built, so the reference and quoted payload appear in its
        // first value.
        updateInitComment()

        // Each keystroke stores the comment and refreshes the length counter; maxLength limits
        // input to the board's limit.
        commentItem = InputListItem(
            value = comment ?: "",
            hintText = "Comment",
            isMultiline = true,
            onValueChangeCallback = {
                comment = it
                updateCommentCount(activity)
            },
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE,
            maxLength = maxCommentLength
        )

        // Starts empty; updateCommentCount fills in the "Length: n/max" text.
        commentCountItem = TextListItem(
            BetterTextBuilder(activity).append("")
        )
        // Recomputes the limit from the metadata so the counter below shows the board's value.
        updateMaxCommentCount()
        updateCommentCount(activity)

        submitItemTitle = HeaderListItem(BetterTextBuilder(activity).append("Post"))

        // Checks the draft first and shows the first rule it breaks as a snackbar instead of
        // opening the submission page.
        submitItem = ActionableTextListItem(
            text = BetterTextBuilder(activity).append("Post Content"),
            description = BetterTextBuilder(activity).append("If no 4chan pass is enabled, the posting process will ask you to solve a captcha."),
            onClickCallback = {
                val (hasValidContent, errorMessage) = hasValidContent()
                if (hasValidContent) {
                    openSubmissionPage(activity)
                } else {
                    showSnackBar(activity, errorMessage)
                }
            }
        )

        // Same check as above, but submits through the web page flow, whose result comes back
        // through onActionable.
        submitAltItem = ActionableTextListItem(
            text = BetterTextBuilder(activity).append("Post Content Using Web Page"),
            description = BetterTextBuilder(activity).append("Alternative way to post content using the web page. Some time submitting post using the app would be down and this can be used as a backup."),
            onClickCallback = {
                val (hasValidContent, errorMessage) = hasValidContent()
                if (hasValidContent) {
                    openSubmissionUsingWebPage(activity)
                } else {
                    showSnackBar(activity, errorMessage)
                }
            }
        )

        additionalHeaderItem = HeaderListItem(BetterTextBuilder(activity).append("Additional"))

        // Both switches are bound to the same settings that saveCard reads when deciding where to
        // keep the posted card.
        bookmarkSettingItem = SwitchSettingFeedItem(
            setting = shouldSavePostToBookmarkPage,
            title = BetterTextBuilder(activity).append("Save to Bookmarks"),
            description = BetterTextBuilder(activity).append("Automatically track post in the bookmark page.")
        )

        trackSettingsItem = SwitchSettingFeedItem(
            setting = shouldSavePostToPostPage,
            title = BetterTextBuilder(activity).append("Save to Posts & Replies"),
            description = BetterTextBuilder(activity).append("Automatically track post in the \"Posts & Replies\" page.")
        )

        // Opens the authentication page with a fixed source.
        authenticationItem = ActionableTextListItem(
            text = BetterTextBuilder(activity).append("Manage 4chan Pass"),
            onClickCallback = {
                onAuthenticationClick(activity)
            }
        )

        updateAuthenticateButton(activity)

        // Sets the row order; rows left null, the flag row on boards without flags and the subject
        // row on replies, are dropped.
        val items = listOfNotNull(
            addAttachmentItem,
            addFlagItem,
            addOptionItem,
            optionsItem,
            usernameItem,
            subjectItem,
            commentItem,
            commentCountItem,
            submitItem,
            submitAltItem,
            additionalHeaderItem,
            bookmarkSettingItem,
            trackSettingsItem,
            authenticationItem,
        )

        adapter.setItems(items)
    }

    /**
     * Only a result carrying successPostCommentId is handled; every actionable is passed back
     * unchanged.
     */
    override fun onActionable(actionable: Actionable): Actionable {
        actionable.successPostCommentId?.let { successPostCommentId ->
            saveResponseFromWebPageSubmission(successPostCommentId)
        }

        return actionable
    }

    /**
     * Starts an empty draft owned by this page's board and thread.
     */
    private fun resetDraft() {
        boardId = pageContext.boardId
        threadId = pageContext.threadId
        isSpoiler = false
        options = null
        subject = null
        comment = null
        username = null
        flag = ""
        attachment = null
        attachmentName = null
    }

    /**
     * Handles a successful web-page post: it remembers the name, stores the card, clears the draft
     * and closes the page with a refresh request.
     */
    private fun saveResponseFromWebPageSubmission(postedCommentId: String) {
        val actionable = ActionableBuilder()
            .setNeedRefresh(true)
            .setMessage("Submission successful")

        safeLet(baseActivity, pageContext.boardId) { activity, boardId ->
            username?.let { saveLastUsername(activity, it) }

            // For a new thread there is no thread id in the context, so the id returned for the
            // post is used as the thread id, e.g. post "456" on board "g" is saved as thread
            // "456".
            val threadId = pageContext.threadId ?: postedCommentId
            saveCard(
                activity = activity,
                source = pageContext.source,
                boardId = boardId,
                threadId = threadId,
                commentId = postedCommentId,
                title = subject,
                comment = comment,
                fourChanToken = null,
            )
            drafts.remove("$boardId-$threadId")

            // Clears the companion draft so the next compose page starts empty.
            Companion.boardId = null
            Companion.threadId = null
            isSpoiler = false
            flag = ""
            username = null
            options = null
            subject = null
            comment = null
            attachment = null
            attachmentName = null
        }

        // Called outside safeLet, so the page closes with the success message whether or not the
        // save above ran.
        baseActivity?.finishWithActionable(actionable.build())
    }

    /**
     * The draft travels to the submission page through its static fields, while the page context
     * carries only the board and thread ids.
     */
    private fun openSubmissionPage(activity: BaseActivity) {
        FourChanSubmissionPage.boardId = boardId
        FourChanSubmissionPage.threadId = threadId
        FourChanSubmissionPage.isSpoiler = isSpoiler
        FourChanSubmissionPage.flag = flag
        FourChanSubmissionPage.username = username
        FourChanSubmissionPage.options = options
        FourChanSubmissionPage.subject = subject
        FourChanSubmissionPage.comment = comment
        FourChanSubmissionPage.attachment = attachment
        FourChanSubmissionPage.attachmentName = attachmentName

        // Inside apply, boardId and threadId are the builder's properties, and pageContext on the
        // right is this page's own context.
        val pageContext = PageContextBuilder(PageType.SUBMISSION, Source.FOUR_CHAN).apply {
            boardId = pageContext.boardId
            threadId = pageContext.threadId
        }.build()

        activity.openPage(pageContext)
    }

    private fun openSubmissionUsingWebPage(activity: BaseActivity) {
        FourChanSubmissionWithWebPage.boardId = boardId
        FourChanSubmissionWithWebPage.threadId = threadId
        FourChanSubmissionWithWebPage.isSpoiler = isSpoiler
        FourChanSubmissionWithWebPage.flag = flag
        FourChanSubmissionWithWebPage.username = username
        FourChanSubmissionWithWebPage.options = options
        FourChanSubmissionWithWebPage.subject = subject
        FourChanSubmissionWithWebPage.comment = comment
        FourChanSubmissionWithWebPage.attachment = attachment
        FourChanSubmissionWithWebPage.attachmentName = attachmentName

        val pageContext = PageContextBuilder(PageType.SUBMISSION_WITH_WEB, Source.FOUR_CHAN).apply {
            boardId = pageContext.boardId
            threadId = pageContext.threadId
        }.build()

        activity.openPage(pageContext)
    }

    /**
     * Concatenates without a separator, e.g. options "sage" plus "fortune" gives "sagefortune".
     * The input row is then updated to match, because the change did not come from typing.
     */
    private fun appendToOption(option: String, requestFocus: Boolean) {
        options = "${options ?: ""}$option"
        optionsItem?.value = options ?: ""
        optionsItem?.notifyItemChange()

        if (requestFocus) {
            optionsItem?.requestFocus()
        }
    }

    /**
     * Always uses the fixed source, unlike openAuthenticationPage, which passes this page's
     * source.
     */
    private fun onAuthenticationClick(activity: BaseActivity) {
        activity.openPage(PageContextBuilder(PageType.AUTHENTICATION, Source.FOUR_CHAN).build())
    }

    private fun openAuthenticationPage() {
        baseActivity?.openPage(PageContextBuilder(PageType.AUTHENTICATION, pageContext.source).build())
    }

    /**
     * Puts back the fixed row label; the text does not depend on any state.
     */
    private fun updateAuthenticateButton(activity: BaseActivity) {
        authenticationItem?.text = BetterTextBuilder(activity).append("Manage 4chan Pass")
    }

    /**
     * Adds the reply reference and any quoted payload to the draft. E.g. with reference "123", a
     * blank comment becomes ">>123\n" and "hi\n" becomes "hi\n>>123\n". A comment that already
     * holds ">>123\n" is left as it is, so reopening the page adds no second copy.
     */
    private fun updateInitComment() {
        pageContext.referenceId?.let {
            comment = if (comment.isNullOrBlank()) {
                ">>${pageContext.referenceId}\n"
            } else {
                if (comment?.contains(">>${pageContext.referenceId}\n") == true) {
                    comment
                } else {
                    comment?.removeSuffix("\n") + "\n>>${pageContext.referenceId}\n"
                }
            }
        }

        // Quotes every payload line, e.g. payload "a\nb" becomes "a\n>b". Appended to ">>123\n"
        // this gives ">>123\n>a\n>b\n", and with no comment it gives ">a\n>b\n".
        val quotedPayload = pageContext.payload?.replace("\n", "\n>")
        if (pageContext.payload != null) {
            comment = comment?.removeSuffix("\n")?.plus("\n>$quotedPayload\n") ?: ">$quotedPayload\n"
        }
    }

    /**
     * Does nothing when no activity is attached. Decline has an empty handler, and the decision is
     * made in the dismiss callback.
     */
    private fun showTermsOfServiceMessage() {
        baseActivity?.let { activity ->
            DialogMessage(
                activity,
                "You will not upload, post, discuss, request, or link to anything that violates local or United State law.\n\n" +
                "You will immediately cease and not continue to access the app if you are under the age of 18.\n\n" +
                "You will not post or request personal information."
            )
                .setTitle("Terms of Service")
                .setPositiveCallback("ACCEPT") {
                    // Stores the acceptance in settings, which the dismiss callback below reads
                    // back.
                    getSettings(activity).acceptTermsOfService()
                }
                .setNegativeCallback("DECLINE") {

                }
                .setOnDismissCallback {
                    // Reads the stored setting again on any dismissal, so the page closes unless
                    // acceptance has been recorded by then.
                    val termsOfServiceAccepted = getSettings(activity).isTermsOfServerAccepted()
                    if (!termsOfServiceAccepted) {
                        activity.finishWithActionable(ActionableBuilder().build())
                    }
                }
                .show()
        }
    }

    /**
     * Switches the row between two states. With a file, e.g. "cat.png" named "abc", it shows
     * "abc.png", an edit icon and opens the edit dialog. Otherwise it shows the add label and icon
     * and opens the picker.
     */
    private fun updateAddAttachmentItem(activity: BaseActivity) {
        addAttachmentItem?.let { item ->
            safeLet(attachment, attachmentName) { file, name ->
                item.text = BetterTextBuilder(activity).append("$name.${file.extension}")
                item.icon = Icon(R.drawable.round_edit_24)
                item.onClickCallback = {
                    showEditAttachmentDialog(activity)
                }
            } ?: run {
                item.text = BetterTextBuilder(activity).append("Add File Attachment")
                item.icon = Icon(R.drawable.round_add_circle_outline_24)
                item.onClickCallback = {
                    pickFile(activity)
                }
            }

        }

        // Refreshes the row once the text, icon and callback have been swapped.
        addAttachmentItem?.notifyItemChange()
    }

    private fun showEditAttachmentDialog(activity: BaseActivity) {
        // The confirmation is shown on DialogListPage.getDialogActivity(), where the list is open;
        // nothing happens if that activity is gone.
        val deleteItem = ActionableTextListItem(
            text = BetterTextBuilder(activity).append("Remove attachment"),
            icon = Icon(R.drawable.round_delete_forever_24),
            onClickCallback = {
                val dialogActivity = DialogListPage.getDialogActivity() ?: return@ActionableTextListItem

                DialogMessage(dialogActivity, "Are you sure you want to delete attachment")
                    .setPositiveCallback("Yes") {
                        // Clears both fields so updateAddAttachmentItem falls back to the add
                        // state.
                        attachment = null
                        attachmentName = null
                        updateAddAttachmentItem(activity)
                        showSnackBar(activity, "Attachment removed")
                        DialogListPage.dismiss()
                    }
                    .setNegativeCallback("No") {

                    }
                    .show()
            }
        )

        // The switch writes directly into the companion flag read by the submission pages.
        val spoilerItem = SwitchSettingFeedItem(
            isSpoiler,
            title = BetterTextBuilder(activity).append("Is spoiler"),
            callback = {
                isSpoiler = it
            }
        )

        // Renaming here changes only attachmentName; the extension still comes from the file.
        val filenameItem: InputListItem = InputListItem(
            value = attachmentName ?: "",
            hintText = "Filename",
            onValueChangeCallback = {
                attachmentName = it
            }
        )

        // Choosing a naming rule rebuilds the name at once from the file's own base name, not from
        // the current edited name. The new name is written into the field and the draft, and a
        // snackbar confirms it on the dialog's activity.
        val autoFillPrefItem = RadioSettingListItem(
            setting = attachmentFilenamePreference,
            options = listOf(
                EnumRadioSettingOption("Filename", DefinedValue.FILENAME),
                EnumRadioSettingOption("Random timestamp", DefinedValue.RANDOM_TIMESTAMP),
                EnumRadioSettingOption("UUID4 upper case", DefinedValue.UUID4),
                EnumRadioSettingOption("UUID4 lower case", DefinedValue.UUID4_LOWER_CASE),
                EnumRadioSettingOption("MD5 upper case", DefinedValue.MD5),
                EnumRadioSettingOption("MD5 lower case", DefinedValue.MD5_LOWER_CASE),
            ),
            onClickCallback = {
                val filenamePreview = attachment?.nameWithoutExtension?.let { getPreferredFilename(it) } ?: ""
                filenameItem.value = filenamePreview
                attachmentName = filenamePreview
                filenameItem.notifyItemChange()

                DialogListPage.getDialogActivity()?.let { dialogActivity ->
                    showSnackBar(dialogActivity, "Attachment preference saved")
                }
            },
            description = BetterTextBuilder(activity).append("Choose to how auto fill attachment name")
        )

        // The preview rows exist only while a file is attached; otherwise listOfNotNull drops the
        // nulls.
        var previewItem: TextListItem? = null
        var imagePreviewItem: ImageListItem? = null
        attachment?.let {
            previewItem = TextListItem(BetterTextBuilder(activity).append("Image Preview"))
            imagePreviewItem = ImageListItem(it, false)
        }

        val items = listOfNotNull(
            deleteItem,
            spoilerItem,
            filenameItem,
            autoFillPrefItem,
            previewItem,
            imagePreviewItem
        )

        // Dismissing refreshes the main attachment row so a rename or removal shows up on the
        // page.
        DialogListPage.openDialogListPage(
            activity = activity,
            title = "Edit Attachment",
            items = items,
            onDismissCallback = {
                updateAddAttachmentItem(activity)
            }
        )
    }

    /**
     * Builds a name from the saved preference and returns the input unchanged when no activity is
     * attached or FILENAME is chosen. For RANDOM_TIMESTAMP, 31536000000 ms is 365 days, so the
     * result is a millisecond timestamp string between one year ago and now.
     */
    private fun getPreferredFilename(filename: String): String {
        val activity = baseActivity ?: return filename
        val preference = getSettings(activity).getAttachmentFilenamePreference()

        return when (preference) {
            DefinedValue.RANDOM_TIMESTAMP -> {
                // Random moment within the past year
                val now = System.currentTimeMillis()
                val oneYearAgo = now - 31536000000L
                (oneYearAgo + Random.nextLong(0L, 31536000000L)).toString()
            }
            DefinedValue.UUID4 -> UUID.randomUUID().toString().uppercase()
            DefinedValue.UUID4_LOWER_CASE -> UUID.randomUUID().toString().lowercase()
            // Both MD5 options hash the original base name, so the same file name always gives the
            // same result.
            DefinedValue.MD5 -> getMd5(filename).uppercase()
            DefinedValue.MD5_LOWER_CASE -> getMd5(filename)
            else -> filename
        }
    }

    /**
     * Hex digest of the name's UTF-8 bytes. BigInteger(1, ...) reads the bytes as a positive
     * number, and toString(16) drops leading zeros, so padStart restores the full 32 characters,
     * e.g. a digest starting with byte 0x0a would otherwise lose one digit.
     */
    private fun getMd5(filename: String): String {
        val bytes = MessageDigest.getInstance("MD5").digest(filename.toByteArray())
        return BigInteger(1, bytes).toString(16).padStart(32, '0')
    }

    /**
     * A second tap while a file is attached opens the edit dialog instead of replacing the file.
     */
    private fun pickFile(activity: BaseActivity) {
        if (attachment != null) {
            showEditAttachmentDialog(activity)

        } else {
            // The picker result may be null; then both the file and the name end up null and the
            // row stays in its add state.
            activity.pickImage {
                attachment = it

                val filename = it?.nameWithoutExtension
                // The new name comes from the naming preference, e.g. "cat.png" under UUID4 gets a
                // random upper-case UUID as its name.
                attachmentName = filename?.let { getPreferredFilename(filename) }

                updateAddAttachmentItem(activity)
            }
        }
    }

    /**
     * Same lookup as in onPageReady, using the draft's board id.
     */
    private fun updateMaxCommentCount() {
        boardMetadata = boardId?.let { getBoardMetadata(it) }
        maxCommentLength = boardMetadata?.maxCommentChars ?: 2000
    }

    /**
     * Shows e.g. "Length: 150/2000". Runs on every keystroke in the comment field.
     */
    private fun updateCommentCount(activity: BaseActivity) {
        commentCountItem?.let { item ->
            item.text = BetterTextBuilder(activity)
                .append("Length: ${comment?.length ?: 0}/$maxCommentLength")

            // The refresh is launched on the main dispatcher instead of called inline, and any
            // exception from it is discarded, so at worst the counter stays stale.
            scope.launch {
                withContext(Dispatchers.Main) {
                    try {
                        item.notifyItemChange()
                    } catch (_: Exception) {

                    }
                }
            }
        }
    }

    /**
     * Shows "Default Flag" for the empty code. Otherwise it builds the flag image URL from the
     * static host, the board and the lower-case code, e.g. code "AB" on board "xy" gives
     * ".../image/flags/xy/ab.gif". The label is the code and its name from supportedFlags, split
     * by a dot divider.
     */
    private fun updateFlagSelectionMessage(activity: BaseActivity, supportedFlags: Map<String, String>) {

        if (flag == "") {
            addFlagItem?.flagUrl = null
            addFlagItem?.name = BetterTextBuilder(activity).append("Default Flag")
            addFlagItem?.notifyItemChange()

        } else {
            val baseUrl = "${fourChanHosts(activity).static}/image/flags"
            val flagUrl = "$baseUrl/${pageContext.boardId}/${flag.lowercase()}.gif"

            addFlagItem?.flagUrl = flagUrl
            addFlagItem?.name = BetterTextBuilder(activity)
                .append(flag)
                .appendDotDivider()
                .append(supportedFlags[flag] ?: "")

            addFlagItem?.notifyItemChange()
        }
    }

    /**
     * The dismiss callback is empty because each pick already updates the main flag row.
     */
    private fun showFlagListDialog(activity: BaseActivity, supportedFlags: Map<String, String>) {
        val items = getFlagItems(activity, supportedFlags)

        DialogListPage.openDialogListPage(
            activity,
            "Choose Flag",
            items,
            onDismissCallback = {

            }
        )
    }

    /**
     * Builds the picker rows with "Default Flag" first and the board's flags sorted by code.
     * currentSelectedItem is shared by the callbacks so each pick can clear the previous check
     * mark.
     */
    private fun getFlagItems(activity: BaseActivity, supportedFlags: Map<String, String>): List<BaseListItem> {

        var currentSelectedItem: FlagListItem? = null

        // Picking the flag that is already chosen does nothing. Otherwise it stores the new flag,
        // moves the check mark, refreshes the main row and confirms with a snackbar.
        val updateFlagCallback = { selectedItem: FlagListItem, newFlag: String ->
            if (newFlag != flag) {
                flag = newFlag

                currentSelectedItem?.showCheckIcon = false
                currentSelectedItem?.notifyItemChange()

                currentSelectedItem = selectedItem
                selectedItem.showCheckIcon = true
                selectedItem.notifyItemChange()

                updateFlagSelectionMessage(activity, supportedFlags)
                DialogListPage.getDialogActivity()?.let {
                    if (newFlag == "") {
                        showSnackBar(it, "Flag set to default")

                    } else {
                        showSnackBar(it, "Flag set to ${selectedItem.name.build()}")
                    }
                }
            }
        }

        val flagItems = supportedFlags.entries
            .sortedBy { entry -> entry.key }
            .map { (key, value) ->

                val flagUrl = "${fourChanHosts(activity).static}/image/flags/${pageContext.boardId}/${key.lowercase()}.gif"
                val flagName = BetterTextBuilder(activity).append(key).appendDotDivider().append(value)
                val flagIsSelected = key == flag

                return@map FlagListItem(
                    flagUrl = flagUrl,
                    name = flagName,
                    showCheckIcon = flagIsSelected,
                    onClickCallback = { selectedItem ->
                        updateFlagCallback(selectedItem, key)
                    }
                ).apply {
                    // Marks the row of the currently chosen flag as the starting selection so the
                    // first pick can uncheck it.
                    if (flag == key) {
                        currentSelectedItem = this
                    }
                }
            }


        val defaultFlagItem = FlagListItem(
            name = BetterTextBuilder(activity).append("Default Flag"),
            showCheckIcon = "" == flag,
            onClickCallback = { selectedItem ->
                updateFlagCallback(selectedItem, "")
            }
        ).apply {
            // The default row is the starting selection when no flag is set.
            if (flag == "") {
                currentSelectedItem = this
            }
        }

        return listOf(defaultFlagItem) + flagItems
    }

    /**
     * The first record is the most recent one, because saveLastUsername puts the newest name at
     * the front. An empty history gives null.
     */
    private fun getLastUsername(activity: BaseActivity): String? {
        val setting = getSettings(activity)
        val usernames = setting.getLastUsedUsernames()

        return if (usernames.isEmpty()) {
            null

        } else {
            usernames[0].username
        }
    }

    /**
     * Copies the companion username into the input row, e.g. after a name is picked from the
     * dialog.
     */
    private fun updateUsernameItem(activity: BaseActivity) {
        usernameItem?.let {
            it.value = username ?: ""
        }

        usernameItem?.notifyItemChange()
    }

    private fun chooseNewUsername(activity: BaseActivity) {
        val usernames = getUsernameItems(activity)
        DialogListPage.openDialogListPage(
            activity,
            "Choose Name",
            usernames,
            onDismissCallback = {

            }
        )
    }

    /**
     * Drops stored empty names and adds exactly one empty record, which sorts first and is shown
     * as "Default (No Username)". The default row gets no delete icon.
     */
    private fun getUsernameItems(activity: BaseActivity): List<BaseListItem> {
        val currentUsername = username
        val usernameItems = getSettings(activity).getLastUsedUsernames()
            .filter { usernameRecord -> usernameRecord.username != "" }
            .plus(getUsernameRecord(""))
            .sortedBy { usernameRecord -> usernameRecord.username }
            .map { usernameRecord ->
                val username = usernameRecord.username
                val usernameStringForDisplay = if (username.isBlank()) {
                    "Default (No Username)"
                } else {
                    username
                }

                // Compares against the name captured when the list was built, so the list is
                // rebuilt after each change to move the check mark.
                val checkIcon = if (username == currentUsername) {
                    Icon(R.drawable.round_check_24)
                } else {
                    null
                }

                val deleteIcon = if (username.isBlank()) {
                    null
                } else {
                    Icon(R.drawable.round_delete_forever_24)
                }

                return@map ActionableTextListItem(
                    text = BetterTextBuilder(activity).append(usernameStringForDisplay),
                    icon = checkIcon,
                    secondaryIcon = deleteIcon,
                    onSecondaryIconClickCallback = {
                        DialogListPage.getDialogActivity()?.let { dialogActivity ->
                            DialogMessage(
                                dialogActivity,
                                "Are you sure you want to delete name: $username"
                            )
                                .setPositiveCallback("Yes") {
                                    // Removes the name from the history and rebuilds the open
                                    // dialog's items so the row disappears.
                                    deleteUsername(activity, username)
                                    showSnackBar(dialogActivity, "Name deleted")
                                    DialogListPage.items = getUsernameItems(activity)
                                    DialogListPage.refresh()
                                }
                                .setNegativeCallback("No") {

                                }
                                .show()
                        }
                    },
                    onClickCallback = {
                        Companion.username = username

                        updateUsernameItem(activity)
                        saveLastUsername(activity, username)

                        DialogListPage.getDialogActivity()?.let { dialogActivity ->
                            showSnackBar(dialogActivity, "Name set to: $usernameStringForDisplay")
                        }

                        DialogListPage.items = getUsernameItems(activity)
                        DialogListPage.refresh()
                    }
                )
            }

        // Puts an explanation row above the names.
        return listOf(
            TextListItem(
                BetterTextBuilder(activity)
                    .append("Choose a previously used name. Any new name that you use for submission will be added to this list.")
            )

        ) + usernameItems
    }

    /**
     * Keeps every record except the given name and any empty names.
     */
    private fun deleteUsername(activity: BaseActivity, username: String) {
        val usernameRecords = getSettings(activity).getLastUsedUsernames().filter { usernameRecord ->
            usernameRecord.username != username && usernameRecord.username.isNotEmpty()
        }

        getSettings(activity).setLastUsernames(usernameRecords)
    }

    /**
     * Keeps the history most-recent-first with no duplicates and at most 25 entries. E.g. history
     * [b, a] and saving "a" gives [a, b]. The saved name itself is added even when empty, but
     * older empty records are dropped.
     */
    private fun saveLastUsername(activity: BaseActivity, username: String) {
        val currentUsernameRecords = getSettings(activity).getLastUsedUsernames()
        val targetUsernameRecord = getUsernameRecord(username)

        val newUsernameRecords = listOf(targetUsernameRecord)
            .plus(
                currentUsernameRecords.filter { usernameRecord ->
                    usernameRecord.username != username && usernameRecord.username.isNotEmpty()
                }
            )
            .take(25)

        getSettings(activity).setLastUsernames(newUsernameRecords)
    }

    /**
     * Applies the rules in order and returns the message of the first one broken, or (true, ""). A
     * new thread needs an attachment, a subject if the board requires one, and a subject or a
     * comment. A reply needs an attachment or a non-blank comment, so a reply with only "   "
     * fails. The length check applies to both.
     */
    private fun hasValidContent(): Pair<Boolean, String> {
        pageContext.boardId ?: return (false to "Something went wrong with the app, unable to process submission.")

        if (pageContext.threadId == null) {
            if (attachment == null) {
                return (false to "Attachment is required for creating a new thread.")
            } else if (boardMetadata?.isSubjectRequired == true && subject.isNullOrBlank()) {
                return (false to "Subject is required for creating a new thread.")
            } else if (subject.isNullOrBlank() && comment.isNullOrBlank()) {
                return (false to "Either subject or comment is required for creating a new thread.")
            }

        } else {
            if (attachment == null && comment.isNullOrBlank()) {
                return (false to "Either attachment or comment is required for creating a new comment.")
            }
        }

        val length = comment?.length ?: 0
        if (length > maxCommentLength) {
            return (false to "Comment exceeded maximum allowed length.")
        }

        return (true to "")
    }

    /**
     * Stores the posted card in the bookmark and authored-post lists that the settings allow. With
     * both switches off it returns before storing anything or scheduling the refresh.
     */
    private fun saveCard(
        activity: BaseActivity,
        source: Source,
        boardId: String,
        threadId: String,
        commentId: String,
        title: String?,
        comment: String?,
        fourChanToken: String?,
    ) {
        val card = createCardFromRawInput(
            boardId = boardId,
            threadId = threadId,
            commentId = commentId,
            title = title,
            comment = comment
        )

        val shouldSavePostToBookmark = getSettings(activity).shouldSavePostToBookmarkPage()
        val shouldSavePostToPost = getSettings(activity).shouldSavePostToPostPage()
        if (!shouldSavePostToBookmark && !shouldSavePostToPost) {
            return
        }

        if (shouldSavePostToBookmark) {
            trackedThreadStore?.saveBookmarkedThread(card)
        }

        if (shouldSavePostToPost) {
            trackedThreadStore?.saveAuthoredThread(card, fourChanToken)
        }

        // Tells the activity that the saved lists changed so views showing them can update.
        activity.notifyBookmarkChange()

        // Refresh the saved card with the server's version once the post is available
        Handler(Looper.getMainLooper()).postDelayed({
            // Fetches the thread with useCache false, so the server's copy is read rather than a
            // cached one.
            val pageContext = PageContextBuilder(PageType.FEED, source).apply {
                this.boardId = boardId
                this.threadId = threadId
            }.build()

            // If no main activity exists when the delay ends, the refresh is skipped.
            getMainActivity()?.let { currentMainActivity ->
                fetchFeedCards(
                    currentMainActivity,
                    pageContext = pageContext,
                    useCache = false,
                ) { payload ->
                    if (payload != null) {
                        // Picks the fetched card whose commentId matches the post. It replaces the
                        // stored card only if the card is still tracked, so a post removed during
                        // the delay is not added back.
                        payload.cards
                            ?.filter { it.commentId == commentId }
                            ?.firstOrNull()
                            ?.let { updatedCard ->
                                if (trackedThreadStore?.getTrackedThreadEntry(card) != null) {
                                    trackedThreadStore?.updateCard(updatedCard)

                                    currentMainActivity.notifyBookmarkChange()
                                }
                            }
                    }
                }
            }
        }, 10 * 1000L)
    }

    /**
     * Menu action that offers the two submit paths in a list dialog, each with the same check as
     * the page rows; it does nothing without an attached activity.
     */
    fun postContent() {
        baseActivity?.let { activity ->
            val items = listOf(
                ActionableTextListItem(
                    text = BetterTextBuilder(activity).append("Post Content"),
                    description = BetterTextBuilder(activity).append("If no 4chan pass is enabled, the posting process will ask you to solve a captcha."),
                    onClickCallback = {
                        val (hasValidContent, errorMessage) = hasValidContent()
                        if (hasValidContent) {
                            openSubmissionPage(activity)
                        } else {
                            showSnackBar(activity, errorMessage)
                        }
                    }
                ),
                ActionableTextListItem(
                    text = BetterTextBuilder(activity).append("Post Content Using Web Page"),
                    description = BetterTextBuilder(activity).append("Alternative way to post content using the web page. Some time submitting post using the app would be down and this can be used as a backup."),
                    onClickCallback = {
                        val (hasValidContent, errorMessage) = hasValidContent()
                        if (hasValidContent) {
                            openSubmissionUsingWebPage(activity)
                        } else {
                            showSnackBar(activity, errorMessage)
                        }
                    }
                )
            )
            showListDialog(activity, items) {}
        }
    }
}
