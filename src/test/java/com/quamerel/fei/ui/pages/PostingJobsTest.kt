package com.quamerel.fei.ui.pages

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.quamerel.fei.R
import com.quamerel.fei.TestApp
import com.quamerel.fei.TestApp.chooseInSheet
import com.quamerel.fei.TestApp.findAll
import com.quamerel.fei.TestApp.idle
import com.quamerel.fei.TestApp.passOpenGuard
import com.quamerel.fei.TestApp.shownCommentIds
import com.quamerel.fei.TestApp.shownTexts
import com.quamerel.fei.TestApp.tapDialog
import com.quamerel.fei.TestApp.title
import com.quamerel.fei.TestApp.waitFor
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.activities.MainActivity
import com.quamerel.fei.activities.PageActivity
import com.quamerel.fei.common.cards.BaseCardView
import com.quamerel.fei.common.cards.CardCollectionAdapter
import com.quamerel.fei.common.data.store.trackedThreadStore
import com.quamerel.fei.common.helpers.PageLoadedProcessor
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.records.PageContext
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.common.records.getBoardMetadata
import com.quamerel.fei.common.settings.DefinedValue
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.common.settings.shouldSavePostToBookmarkPage
import com.quamerel.fei.ui.list.FlagListItem
import com.quamerel.fei.ui.list.ListAdapter
import com.quamerel.fourchan.StandInServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import kotlin.concurrent.thread
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * Composing and submitting posts, the pass sign-in and the user's own posts, from the app's start on
 * the stand-in board server. Robolectric's WebView runs no page script, so where a page's own
 * script would run, the test does the browser's part: it loads and posts the page's form to the
 * stand-in and calls the interface objects that the app registered, as the page's script would.
 * The posts go to /trash/, whose threads no other test counts.
 */
@RunWith(RobolectricTestRunner::class)
class PostingJobsTest {

    private lateinit var main: MainActivity

    @Before
    fun launch() {
        main = TestApp.launch()
        waitFor { getBoardMetadata("trv") != null }
    }

    // J24
    @Test
    fun replyOnAPostQuotesItAndTheDraftIsKeptForTheNextVisit() {
        // Drafts live as long as the process, so this test composes in threads that no other test composes in.
        val thread = open(main, feedContext("diy", "2001")).page
        waitFor { "2002" in shownCommentIds(thread) }

        chooseFromCardMenu(thread, "2002", "Reply")
        val compose = nextPage(thread)
        // The first compose page asks for the terms of service.
        tapInDialog("ACCEPT")
        assertEquals("Reply to \n/diy/2001/", title(compose.page))
        assertEquals(">>2002\n", field(compose.page, "Comment"))
        // A reply has no subject
        assertTrue(rows(compose.page).flatMap { findAll<EditText>(it) }.none { it.hint == "Subject" })

        type(compose.page, "Comment", ">>2002\nWhich vise?")
        type(compose.page, "Username", "Fei")
        tap(compose.page, "Add Sage")
        assertEquals("sage", field(compose.page, "Options"))
        compose.controller.pause().stop().destroy()

        // Another thread has a draft of its own
        val other = open(thread, composeContext("trv", "3001"))
        assertEquals(listOf("", ""), listOf(field(other.page, "Comment"), field(other.page, "Options")))
        other.controller.pause().stop().destroy()

        chooseFromCardMenu(thread, "2002", "Reply")
        val again = nextPage(thread)
        assertEquals(">>2002\nWhich vise?", field(again.page, "Comment"))
        assertEquals("Fei", field(again.page, "Username"))
        assertEquals("sage", field(again.page, "Options"))
        // diy allows 1500 characters
        assertEquals("Length: 18/1500", rowTexts(again.page).first { it.startsWith("Length:") })
    }

    // J24
    @Test
    fun newThreadFromABoardTakesASubjectAFlagAndARenamedFile() {
        getSettings(main).acceptTermsOfService()
        val board = open(main, feedContext("trv")).page
        waitFor { shownCommentIds(board).isNotEmpty() }

        val compose = chooseFromPageMenu(board, "Create Thread")
        assertEquals("Post to /trv/", title(compose.page))
        type(compose.page, "Subject", "Harbour walk")

        // The board's flags, with their images from the stand-in's static host
        val flags = openFromRow(compose.page, "Default Flag")
        val flagItems = (list(flags.page).adapter as ListAdapter).getItems().filterIsInstance<FlagListItem>()
        assertEquals(listOf("Default Flag", "CTY · City", "MTN · Mountains", "SEA · Seaside"),
            flagItems.map { it.name.build().toString() })
        val mountains = flagItems.first { it.name.build().startsWith("MTN") }
        assertEquals("${StandInServer.baseUrl}/image/flags/trv/mtn.gif", mountains.flagUrl)
        assertEquals("image/gif", (URL(mountains.flagUrl).openConnection() as HttpURLConnection).contentType)
        tap(flags.page, "MTN · Mountains")
        assertTrue(mountains.showCheckIcon)
        assertTrue(rowTexts(compose.page).contains("MTN · Mountains"))

        // A file from the picker takes its own name, which the attachment editor changes
        tap(compose.page, "Add File Attachment")
        val request = shadowOf(compose.page).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(compose.page).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture("harbour.png"))))
        assertTrue(rowTexts(compose.page).toString(), rowTexts(compose.page).contains("harbour.png"))

        val editor = openFromRow(compose.page, "harbour.png")
        type(editor.page, "Filename", "pier")
        editor.controller.pause().stop().destroy()
        assertTrue(rowTexts(compose.page).toString(), rowTexts(compose.page).contains("pier.png"))
    }

    // J24
    @Test
    fun composeChecksGiveTheirMessages() {
        getSettings(main).acceptTermsOfService()
        waitFor { getBoardMetadata("an") != null && getBoardMetadata("diy") != null }

        // A reply with neither a comment nor a file
        val reply = open(main, composeContext("an", "1001"))
        tap(reply.page, "Post Content")
        assertTrue(shownTexts(reply.page).toString(), shownTexts(reply.page).contains("Either attachment or comment is required for creating a new comment."))
        // Compose pages share one live draft, so each check leaves its page first, as Back does
        reply.controller.pause().stop().destroy()

        // A quote longer than the board's 2000 characters
        val longReply = open(main, composeContext("an", "1008", payload = "x".repeat(2100)))
        tap(longReply.page, "Post Content")
        assertTrue(shownTexts(longReply.page).toString(), shownTexts(longReply.page).contains("Comment exceeded maximum allowed length."))
        longReply.controller.pause().stop().destroy()

        // A new thread with a file on a board that requires a subject
        val thread = open(main, composeContext("diy", null)).page
        tap(thread, "Add File Attachment")
        val request = shadowOf(thread).nextStartedActivityForResult
        shadowOf(thread).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture("picked.png"))))
        tap(thread, "Post Content")
        assertTrue(shownTexts(thread).toString(), shownTexts(thread).contains("Subject is required for creating a new thread."))
    }

    // J25
    @Test
    fun postContentFillsTheStandInsFormAndRecordsThePost() {
        getSettings(main).acceptTermsOfService()
        val thread = open(main, feedContext("trash", "4001"))
        waitFor { shownCommentIds(thread.page).isNotEmpty() }
        val compose = chooseFromPageMenu(thread.page, "Reply")
        type(compose.page, "Comment", "Sent from the app")

        val submission = openFromRow(compose.page, "Post Content")
        assertTrue(submission.page.pageFragment is FourChanSubmissionPage)
        val webView = webViewOf(submission.page)
        val pageUrl = shadowOf(webView).lastLoadedUrl
        assertEquals("${StandInServer.baseUrl}/trash/thread/4001", pageUrl)

        // The loaded page gets its form filled, and all but the captcha hidden
        val form = browse(webView, pageUrl)
        assertTrue(form.contains("id=\"postForm\""))
        val setup = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(setup, setup.contains("\"#postForm textarea[name='com']\"") && setup.contains("`Sent from the app`"))
        assertTrue(setup, setup.contains("\"#postForm [data-type='Comment']\"") && setup.contains("style.display = 'none'"))

        type(submission.page, "Captcha answer", "stand-in")
        tap(submission.page, "Submit")
        val submit = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(submit, submit.contains("`stand-in`") && submit.contains("input[type='submit']"))

        // The page's form is posted, and its answer names the new post
        val answer = browse(webView, "${StandInServer.baseUrl}/trash/post",
            listOf("resto" to "4001", "com" to "Sent from the app", "t-response" to "stand-in"))
        val number = Regex("no:(\\d+)").find(answer)!!.groupValues[1]
        assertTrue(submission.page.isFinishing)
        returnResult(compose, submission)

        assertTrue(compose.page.isFinishing)
        val entry = trackedThreadStore!!.allTrackedThreadEntries.single()
        assertEquals(listOf("trash", "4001", number), listOf(entry.card.boardId, entry.card.threadId, entry.card.commentId))
        assertNotNull(entry.authoredTime)
        assertNull(entry.bookmarkedTime)
    }

    // J25
    @Test
    fun postFromTheWebPageIsStoredByTheStandInAndMatchedByTheRefresh() {
        getSettings(main).acceptTermsOfService()
        shouldSavePostToBookmarkPage.setValue(main, DefinedValue.ON)
        val board = open(main, feedContext("trash")).page
        waitFor { shownCommentIds(board).isNotEmpty() }
        val compose = chooseFromPageMenu(board, "Create Thread")
        type(compose.page, "Subject", "Posted through the page")
        tap(compose.page, "Add File Attachment")
        val request = shadowOf(compose.page).nextStartedActivityForResult
        shadowOf(compose.page).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture("lantern.png"))))

        val submission = openFromRow(compose.page, "Post Content Using Web Page")
        assertTrue(submission.page.pageFragment is FourChanSubmissionWithWebPage)
        val webView = webViewOf(submission.page)
        val pageUrl = shadowOf(webView).lastLoadedUrl
        assertEquals("${StandInServer.baseUrl}/trash/", pageUrl)
        browse(webView, pageUrl)
        val setup = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(setup, setup.contains("`Posted through the page`") && setup.contains("#postFile\");"))

        // The script's click on the file input opens the chooser, which the app answers with its copy
        var chosen: Array<Uri>? = null
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, ValueCallback<Array<Uri>> { chosen = it }, null)
        val upload = File(chosen!!.single().path!!)
        assertEquals("lantern.png", upload.name)

        // The user solves the captcha and presses the page's own Post button
        val answer = browse(webView, "${StandInServer.baseUrl}/trash/post",
            listOf("sub" to "Posted through the page", "t-response" to "stand-in"), upload)
        val number = Regex("no:(\\d+)").find(answer)!!.groupValues[1]
        returnResult(compose, submission)

        // The stand-in serves the new thread, with its file
        val op = JSONObject(URL("${StandInServer.baseUrl}/trash/thread/$number.json").readText())
            .getJSONArray("posts").getJSONObject(0)
        assertEquals(listOf(number.toLong(), "Posted through the page", "lantern"), listOf(op.getLong("no"), op.getString("sub"), op.getString("filename")))

        // Recorded at once from the draft, and ten seconds later swapped for the stand-in's copy
        val entry = trackedThreadStore!!.allTrackedThreadEntries.single()
        assertEquals(number, entry.card.commentId)
        assertNotNull(entry.bookmarkedTime)
        assertNotNull(entry.authoredTime)
        assertNull(entry.card.imageFilename)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        waitFor { trackedThreadStore!!.allTrackedThreadEntries.single().card.imageFilename == "lantern" }
    }

    // J25: the rules of the in-app submission
    @Test
    fun formValuesAreEscapedARejectedPostIsTriedAgainAndAPassNeedsNoAnswer() {
        getSettings(main).acceptTermsOfService()
        val compose = open(main, composeContext("trash", "4001"))
        type(compose.page, "Comment", "a`b\\c\${d}")
        val submission = openFromRow(compose.page, "Post Content")
        val webView = webViewOf(submission.page)
        val pageUrl = shadowOf(webView).lastLoadedUrl
        browse(webView, pageUrl)
        // Inside the script's template literal the text stays text
        val setup = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(setup, setup.contains("`a'b\\\\c\\\${d}`"))

        tap(submission.page, "Submit")
        assertTrue(shownTexts(submission.page).contains("Please enter the captcha answer"))

        // The stand-in turns down a post without an answer: its reason shows and the form loads again
        browse(webView, "${StandInServer.baseUrl}/trash/post", listOf("resto" to "4001", "com" to "a`b"))
        assertTrue(shownTexts(submission.page).contains("Submission failed: You forgot to solve the CAPTCHA. Please try again."))
        assertEquals(pageUrl, shadowOf(webView).lastLoadedUrl)
        assertFalse(submission.page.isFinishing)
        submission.controller.pause().stop().destroy()

        // With a pass the form is sent without an answer, and the stand-in takes it
        CookieManager.getInstance().setCookie(StandInServer.baseUrl, "pass_enabled=1; Path=/")
        val withPass = openFromRow(compose.page, "Post Content")
        val passView = webViewOf(withPass.page)
        browse(passView, pageUrl)
        assertTrue(rows(withPass.page).flatMap { findAll<EditText>(it) }.isEmpty())
        tap(withPass.page, "Submit")
        assertFalse(shadowOf(passView).lastEvaluatedJavascript.contains("t-resp"))
        browse(passView, "${StandInServer.baseUrl}/trash/post", listOf("resto" to "4001", "com" to "a`b"))
        assertTrue(withPass.page.isFinishing)
    }

    // J26
    @Test
    fun passSignInAndOutShowWhatTheStandInAnswers() {
        getSettings(main).acceptTermsOfService()
        val compose = open(main, composeContext("trash", "4001"))
        val auth = openFromRow(compose.page, "Manage 4chan Pass")
        val webView = webViewOf(auth.page)
        val authUrl = "${StandInServer.baseUrl}/auth"
        assertEquals(authUrl, shadowOf(webView).lastLoadedUrl)
        browse(webView, authUrl)

        // A wrong pin: the page's error is shown and the form stays
        type(auth.page, "Token", "STANDINPAS")
        type(auth.page, "Pin", "111111")
        tap(auth.page, "Enable")
        browse(webView, authUrl, signInForm(shadowOf(webView).lastEvaluatedJavascript))
        assertTrue(shownTexts(auth.page).toString(), shownTexts(auth.page).contains("Login failed with message: Incorrect token or PIN"))

        type(auth.page, "Pin", "123456")
        tap(auth.page, "Enable")
        browse(webView, authUrl, signInForm(shadowOf(webView).lastEvaluatedJavascript))
        waitFor { rowTexts(auth.page).contains("4chan Pass is authenticated with this device.") }

        tap(auth.page, "Remove Pass")
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("logout-btn"))
        browse(webView, authUrl, listOf("logout" to "1"))
        waitFor { rowTexts(auth.page).contains("Enable") }

        // Leaving the page takes its hidden WebView out of the activity.
        auth.controller.pause().stop().destroy()
        assertTrue(findAll<WebView>(auth.page.window.decorView).isEmpty())
    }

    // J28
    @Test
    fun postsPageListsTheUsersPostsWhoseRepliesAreMarked() {
        val thread = open(main, feedContext("trash", "4001")).page
        waitFor { "4002" in shownCommentIds(thread) }
        chooseFromCardMenu(thread, "4002", "Mark as My Post")
        // Another reader answers the post; the next start counts the answer
        postOnTheBoard("trash", listOf("resto" to "4001", "com" to ">>4002\nSeconded.", "t-response" to "stand-in"))
        main = TestApp.launch()
        waitFor { trackedThreadStore!!.allTrackedThreadEntries.singleOrNull()?.currentReplyCount == 1L }

        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_posts, 0)
        waitFor { main.pageFragment is PostsPage && shownCommentIds(main) == listOf("4002") }
        val headline = feedAdapter(main).cards.single().headlineText.toString()
        assertTrue(headline, headline.startsWith("My Post") && headline.contains("1 Reply (1 Recent)"))

        // The post opens in its thread, where the answer's quote of it is marked
        passOpenGuard()
        cardView(main, "4002").body.performClick()
        val opened = nextPage(main).page
        waitFor { shownCommentIds(opened).size > 2 }
        val answer = feedAdapter(opened).cards.last { it.commentText.contains("Seconded.") }.card.commentId!!
        val comment = cardView(opened, answer).comment.text.toString()
        assertTrue(comment, comment.startsWith(">>4002 (YOU)"))
        assertTrue(feedAdapter(opened).cards.first { it.card.commentId == "4002" }.headlineText.contains("4002 (YOU)"))
    }

    /** A page opened by the app, with the intent that opened it and its controller. */
    private class Opened(val intent: Intent, val controller: ActivityController<PageActivity>) {
        val page: PageActivity get() = controller.get()
    }

    private fun open(from: BaseActivity, pageContext: PageContext): Opened {
        passOpenGuard()
        from.openPage(pageContext)
        return nextPage(from)
    }

    private fun nextPage(from: BaseActivity): Opened {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(PageActivity::class.java.name, intent.component?.className)
        return Opened(intent, Robolectric.buildActivity(PageActivity::class.java, intent).setup())
    }

    /** The page finishes; Android hands its result to the page that opened it. */
    private fun returnResult(to: Opened, page: Opened) {
        assertTrue(page.page.isFinishing)
        shadowOf(to.page).receiveResult(page.intent, shadowOf(page.page).resultCode, shadowOf(page.page).resultIntent)
        idle()
    }

    private fun openFromRow(activity: PageActivity, text: String): Opened {
        passOpenGuard()
        tap(activity, text)
        return nextPage(activity)
    }

    /** Runs a toolbar entry of the page, or the one behind "More Options". */
    private fun chooseFromPageMenu(activity: BaseActivity, title: String): Opened {
        passOpenGuard()
        val menu = activity.findViewById<Toolbar>(R.id.page_toolbar).menu
        val items = (0 until menu.size()).map { menu.getItem(it) }
        val item = items.firstOrNull { it.title.toString() == title }
        if (item != null) {
            activity.onOptionsItemSelected(item)
        } else {
            activity.onOptionsItemSelected(items.first { it.title.toString() == "More Options" })
            chooseInSheet(activity, title)
        }
        return nextPage(activity)
    }

    private fun chooseFromCardMenu(activity: BaseActivity, commentId: String, title: String) {
        passOpenGuard()
        cardView(activity, commentId).toolbar.performClick()
        chooseInSheet(activity, title)
    }

    private fun feedAdapter(activity: BaseActivity) =
        activity.findViewById<RecyclerView>(R.id.feed).adapter as CardCollectionAdapter

    /** The card view that shows a post, brought into view first. */
    private fun cardView(activity: BaseActivity, commentId: String): BaseCardView {
        val feed = activity.findViewById<RecyclerView>(R.id.feed)
        val index = feedAdapter(activity).cards.indexOfFirst { it.card.commentId == commentId }
        feed.scrollToPosition(index)
        idle()
        return feed.findViewHolderForAdapterPosition(index) as BaseCardView
    }

    private fun webViewOf(activity: Activity): WebView = findAll<WebView>(activity.window.decorView).single()

    /**
     * The browser's part of a WebView load: it fetches the address with the device's cookies
     * (posting form when given), keeps the cookies that the answer sets, calls the page-finished
     * hook, and runs the hook's script, which hands the page to the app's "HtmlViewer" object.
     */
    private fun browse(webView: WebView, url: String, form: List<Pair<String, String>>? = null, file: File? = null): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        CookieManager.getInstance().getCookie(url)?.let { connection.setRequestProperty("Cookie", it) }
        if (form != null) sendForm(connection, form, file)
        val html = (if (connection.responseCode < 400) connection.inputStream else connection.errorStream).bufferedReader().readText()
        connection.headerFields.filterKeys { it.equals("Set-Cookie", ignoreCase = true) }.values.flatten()
            .forEach { CookieManager.getInstance().setCookie(url, it) }

        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        assertTrue(shadowOf(webView).lastLoadedUrl.startsWith("javascript:window.HtmlViewer.showHTML("))
        val viewer = shadowOf(webView).getJavascriptInterface("HtmlViewer") as PageLoadedProcessor
        // A page's script reaches the app's objects on the browser's own thread
        thread { viewer.showHTML(url, html) }.join()
        idle()
        return html
    }

    /** The pass sign-in form, with the values that the login script puts into it. */
    private fun signInForm(script: String): List<Pair<String, String>> {
        fun value(id: String) = Regex("getElementById\\('$id'\\)\\.value = \"([^\"]*)\"").find(script)!!.groupValues[1]
        val longLogin = script.contains("getElementById('field-long-login').checked = true")
        assertTrue(script.contains("getElementById('auth-btn').click()"))
        return listOf("id" to value("field-id"), "pin" to value("field-pin")) + if (longLogin) listOf("long_login" to "on") else emptyList()
    }

    /** Posts a form to the stand-in as a browser does, multipart when a file goes with it. */
    private fun sendForm(connection: HttpURLConnection, form: List<Pair<String, String>>, file: File?) {
        connection.requestMethod = "POST"
        connection.doOutput = true
        if (file == null) {
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            val body = form.joinToString("&") { (name, value) -> "$name=${URLEncoder.encode(value, "UTF-8")}" }
            connection.outputStream.use { it.write(body.toByteArray()) }
            return
        }
        val boundary = "----posting-jobs-test"
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
        val body = ByteArrayOutputStream()
        for ((name, value) in form) {
            body.write("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"\r\n\r\n$value\r\n".toByteArray())
        }
        body.write("--$boundary\r\nContent-Disposition: form-data; name=\"upfile\"; filename=\"${file.name}\"\r\nContent-Type: image/png\r\n\r\n".toByteArray())
        body.write(file.readBytes())
        body.write("\r\n--$boundary--\r\n".toByteArray())
        connection.outputStream.use { it.write(body.toByteArray()) }
    }

    /** Another reader posts to the board. */
    private fun postOnTheBoard(boardId: String, form: List<Pair<String, String>>) {
        val connection = URL("${StandInServer.baseUrl}/$boardId/post").openConnection() as HttpURLConnection
        sendForm(connection, form, null)
        assertTrue(connection.inputStream.bufferedReader().readText().contains("Post successful!"))
    }

    /** A picture on the device, outside the app's cache: the stand-in's own seed image under another name. */
    private fun picture(name: String): File {
        val seed = File("stubs/server/data/trash/media/1700000004001.png").absoluteFile
        return File(main.filesDir, name).apply { writeBytes(seed.readBytes()) }
    }

    private fun list(activity: Activity): RecyclerView =
        findAll<RecyclerView>((activity as BaseActivity).pageFragment!!.requireView()).first { it.adapter is ListAdapter }

    /** Every row of a list page, bound to a view by the list's adapter, as the list would show it. */
    private fun rows(activity: Activity): List<View> {
        val list = list(activity)
        val adapter = list.adapter as ListAdapter
        return (0 until adapter.itemCount).map { index ->
            val holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(index))
            adapter.onBindViewHolder(holder, index)
            holder.itemView
        }
    }

    private fun rowTexts(activity: Activity): List<String> =
        rows(activity).flatMap { findAll<TextView>(it) }.filter { it !is EditText }.map { it.text.toString() }

    private fun tap(activity: Activity, text: String) {
        val views = rows(activity).flatMap { findAll<TextView>(it) }
        views.firstOrNull { it.text.toString() == text }?.performClick()
            ?: error("No \"$text\" in ${views.map { it.text }}")
        idle()
    }

    private fun editText(activity: Activity, hint: String): EditText =
        rows(activity).flatMap { findAll<EditText>(it) }.first { it.hint?.toString() == hint }

    private fun field(activity: Activity, hint: String) = editText(activity, hint).text.toString()

    private fun type(activity: Activity, hint: String, text: String) {
        editText(activity, hint).setText(text)
        idle()
    }

    private fun tapInDialog(text: String) {
        val dialog = ShadowDialog.getLatestDialog()
        tapDialog(text)
        assertFalse(dialog.isShowing)
    }

    private fun feedContext(boardId: String, threadId: String? = null) =
        PageContextBuilder(PageType.FEED, Source.FOUR_CHAN).apply {
            this.boardId = boardId
            this.threadId = threadId
        }.build()

    private fun composeContext(boardId: String, threadId: String?, payload: String? = null) =
        PageContextBuilder(PageType.POST_COMPOSE, Source.FOUR_CHAN).apply {
            this.boardId = boardId
            this.threadId = threadId
            this.payload = payload
        }.build()
}
