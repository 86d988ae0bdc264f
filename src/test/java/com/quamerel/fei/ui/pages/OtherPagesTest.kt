package com.quamerel.fei.ui.pages

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quamerel.fei.R
import com.quamerel.fei.TestApp.findAll
import com.quamerel.fei.TestApp.idle
import com.quamerel.fei.TestApp.nextPage
import com.quamerel.fei.TestApp.open
import com.quamerel.fei.TestApp.passOpenGuard
import com.quamerel.fei.TestApp.rows
import com.quamerel.fei.TestApp.shownTexts
import com.quamerel.fei.TestApp.waitFor
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.activities.MainActivity
import com.quamerel.fei.activities.PageActivity
import com.quamerel.fei.common.data.core.FeedFilterUrn
import com.quamerel.fei.common.data.store.FeedFilterAction
import com.quamerel.fei.common.data.store.FeedFilterEntry
import com.quamerel.fei.common.data.store.feedFilterStore
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.common.records.getBoardMetadata
import com.quamerel.fei.common.settings.DefinedValue
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.common.settings.serverBaseUrlOverride
import com.quamerel.fei.common.settings.showNsfwBoards
import com.quamerel.fourchan.StandInServer
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The settings hub, the compose page's checks and the data export and import, reached the way a
 * user reaches them: the app is launched, pages open through BaseActivity.openPage and rows are
 * tapped.
 */
@RunWith(RobolectricTestRunner::class)
class OtherPagesTest {

    private lateinit var main: MainActivity

    @Before
    fun launch() {
        serverBaseUrlOverride.setValue(RuntimeEnvironment.getApplication(), StandInServer.baseUrl)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { feedFilterStore != null && getBoardMetadata("diy") != null && main.pageFragment is HomePage }
    }

    @Test
    fun settingsHubOpensItsThreePages() {
        val hub = open(main, PageContextBuilder(PageType.SETTINGS, Source.FEI).build())
        val expected = listOf(
            Triple("Feed", PageType.SETTINGS_FEED, SettingsFeedPage::class.java),
            Triple("Images and Videos", PageType.SETTINGS_IMAGE, SettingsImagePage::class.java),
            Triple("Appearances", PageType.SETTINGS_APPEARANCES, SettingsAppearancesPage::class.java),
        )

        for ((title, pageType, pageClass) in expected) {
            passOpenGuard()
            tap(hub, title)
            val page = nextPage(hub).pageFragment

            assertEquals(pageType, page?.pageContext?.pageType)
            assertTrue(pageClass.isInstance(page))
            assertTrue((page as ListPage).adapter.itemCount > 0)
        }
    }

    @Test
    fun composeChecksGiveTheirMessages() {
        // Terms not yet accepted: the page asks for them first
        open(main, composeContext("an", "1001"))
        val dialogList = findAll<RecyclerView>(ShadowDialog.getLatestDialog().window!!.decorView).first()
        assertTrue(texts(rows(dialogList)).contains("Terms of Service"))

        getSettings(main).acceptTermsOfService()

        // A reply with neither a comment nor a file
        val reply = open(main, composeContext("an", "1001"))
        tap(reply, "Post Content")
        assertShown(reply, "Either attachment or comment is required for creating a new comment.")

        // A quote longer than the board's 2000 characters
        val longReply = open(main, composeContext("an", "1008", payload = "x".repeat(2100)))
        tap(longReply, "Post Content")
        assertShown(longReply, "Comment exceeded maximum allowed length.")

        // A new thread with a file on a board that requires a subject
        val thread = open(main, composeContext("diy", null))
        tap(thread, "Add File Attachment")
        val picked = File(main.cacheDir, "picked.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val request = shadowOf(thread).nextStartedActivityForResult
        shadowOf(thread).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        tap(thread, "Post Content")
        assertShown(thread, "Subject is required for creating a new thread.")
    }

    @Test
    fun exportThenImportRestoresTheChosenPart() {
        val urn = FeedFilterUrn("export-test")
        feedFilterStore!!.addFilter(urn, filterEntry("Export test"))
        showNsfwBoards.setValue(main, DefinedValue.ON)

        val exportPage = open(main, PageContextBuilder(PageType.DATA_EXPORT, Source.FEI).build())
        tap(exportPage, "Export Data")
        idle()
        val message = shownTexts(exportPage).firstOrNull { it.startsWith("Exported data to ") }
        assertNotNull(shownTexts(exportPage).toString(), message)
        val file = File(message!!.removePrefix("Exported data to "))
        assertTrue(file.isFile)

        // Both parts change after the export; only the feed filters are imported back
        feedFilterStore!!.deleteFilter(urn)
        showNsfwBoards.setValue(main, DefinedValue.OFF)

        val importPage = open(main, PageContextBuilder(PageType.DATA_IMPORT, Source.FEI).build())
        tap(importPage, "Select file to import (Required)")
        val request = shadowOf(importPage).nextStartedActivityForResult
        shadowOf(importPage).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        rows(importPage.findViewById(R.id.list))
            .flatMap { findAll<CheckBox>(it) }
            .filter { it.isChecked && it.text.toString() != "Feed Filters" }
            .forEach { it.performClick() }
        tap(importPage, "Import data")

        assertEquals("Export test", feedFilterStore!!.getFilter(urn)?.name)
        assertEquals(DefinedValue.OFF, showNsfwBoards.getValue(main))
        assertTrue(importPage.isFinishing)
    }

    private fun composeContext(boardId: String, threadId: String?, payload: String? = null) =
        PageContextBuilder(PageType.POST_COMPOSE, Source.FOUR_CHAN).apply {
            this.boardId = boardId
            this.threadId = threadId
            this.payload = payload
        }.build()

    private fun filterEntry(name: String) = FeedFilterEntry(
        createdTime = 1L,
        name = name,
        isEnabled = true,
        source = Source.FEI,
        feedFilterAction = FeedFilterAction.HIDE,
        patternString = "spam",
        regexString = "",
        isAppliedToTitle = true,
        isAppliedToComment = true,
        isAppliedToFilename = false,
        isAppliedToTripcode = false,
        isAppliedToName = false,
        isAppliedToFlagCode = false,
        isAppliedToImageHash = false,
        affectsThreadFeed = true,
        affectsCommendFeed = false,
        affectsArchiveFeed = false,
        applicableBoards = "[an]",
        pinToTop = false,
    )

    /**
     * Taps the row text of the page's list that reads exactly text.
     */
    private fun tap(activity: PageActivity, text: String) {
        rows(activity.findViewById(R.id.list))
            .flatMap { findAll<TextView>(it) }
            .first { it.text.toString() == text }
            .performClick()
    }

    private fun assertShown(activity: PageActivity, text: String) {
        idle()
        assertTrue(shownTexts(activity).toString(), shownTexts(activity).contains(text))
    }

    private fun texts(views: List<View>) = views.flatMap { findAll<TextView>(it) }.map { it.text.toString() }
}
