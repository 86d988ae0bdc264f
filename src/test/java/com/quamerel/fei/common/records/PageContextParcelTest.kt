/*
 * Checks that a PageContext written to a Parcel and read back through its CREATOR keeps its
 * fields. One test covers a thread page with most optional fields set, and the other covers a
 * media-viewer page that holds a saved file.
 */
package com.quamerel.fei.common.records

import android.net.Uri
import android.os.Parcel
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PageContextParcelTest {

    private fun throughParcel(pageContext: PageContext): PageContext {
        val parcel = Parcel.obtain()
        try {
            pageContext.writeToParcel(parcel, 0)
            // Rewinding is needed because writing leaves the position at the end, and reading from
            // there would find no data.
            parcel.setDataPosition(0)
            return PageContext.CREATOR.createFromParcel(parcel)
        } finally {
            // Recycling in finally returns the parcel to the pool even if reading it back throws.
            parcel.recycle()
        }
    }

    @Test
    fun threadPageSurvivesAParcel() {
        // Each optional field is set to a value that differs from the default, so a field dropped
        // from the parcel fails its assertion.
        val read = throughParcel(PageContextBuilder(PageType.FEED, Source.FOUR_CHAN).apply {
            boardId = "an"
            threadId = "1001"
            callerPageType = PageType.HOME
            startAtId = "1004"
            lastCommentReplyCount = 7L
            payload = ">>1004\nquoted"
            saveThreadToHistory = false
            setOldFile(File("/sdcard/Download/fei/an/1.png"))
        }.build())

        assertEquals(PageType.FEED, read.pageType)
        assertEquals(Source.FOUR_CHAN, read.source)
        assertEquals("an", read.boardId)
        assertEquals("1001", read.threadId)
        assertEquals(PageType.HOME, read.callerPageType)
        assertEquals("1004", read.startAtId)
        assertEquals(7L, read.lastCommentReplyCount)
        assertEquals(">>1004\nquoted", read.payload)
        assertFalse(read.saveThreadToHistory)
        assertEquals(File("/sdcard/Download/fei/an/1.png"), read.oldFile)
        // Fields that were never set must come back null rather than empty.
        assertEquals(null, read.referenceId)
        assertEquals(null, read.file)
    }

    @Test
    fun savedFileSurvivesAParcel() {
        val file = MediaFile(Uri.parse("content://media/external/downloads/12"), "Download/fei/an/", "fox",
            "png", 1_700_000_000_000L, 2048L, 320L, 240L)
        // Only the file is set, so the read-back checks the MediaFile fields carried inside the
        // parcel.
        val read = throughParcel(PageContextBuilder(PageType.MEDIA_VIEWER, Source.FEI).apply { setFile(file) }.build())

        assertEquals(PageType.MEDIA_VIEWER, read.pageType)
        assertEquals(file.uri, read.file?.uri)
        assertEquals("Download/fei/an/", read.file?.relativePath)
        assertEquals("fox", read.file?.title)
        assertEquals(2048L, read.file?.size)
        assertEquals(240L, read.file?.height)
    }
}
