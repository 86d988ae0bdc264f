/*
 * Checks that PinnedThreadStore keeps its records in storage shared by every instance built on the
 * application context. Each test card uses its thread id as its comment id, so its urn is
 * (FOUR_CHAN, "an", id, id). The second test checks that addAllRecords either merges imported
 * records with existing ones or replaces them.
 */
package com.quamerel.fei.common.data.store

import android.content.Context
import com.quamerel.fei.common.data.core.CardUrn
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.records.CardBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RecordStoreRestartTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()

    private fun card(threadId: String) = CardBuilder().apply {
        source = Source.FOUR_CHAN
        boardId = "an"
        this.threadId = threadId
        commentId = threadId
    }.build()

    @Test
    fun pinnedThreadSurvivesANewStore() {
        PinnedThreadStore(context).pinThread(card("1001"))
        // Unpinning a card that was never pinned still stores a record, which is why allPairs
        // below holds two urns.
        PinnedThreadStore(context).unpinThread(card("1002"))

        // A new instance reads the same database, as after a restart of the app.
        val reopened = PinnedThreadStore(context)
        assertTrue(reopened.isThreadPinned(card("1001")))
        assertTrue(reopened.isThreadUnpinned(card("1002")))
        // A card that was never stored reads as not pinned.
        assertFalse(reopened.isThreadPinned(card("1003")))
        assertEquals(
            setOf(CardUrn(Source.FOUR_CHAN, "an", "1001", "1001"), CardUrn(Source.FOUR_CHAN, "an", "1002", "1002")),
            reopened.allPairs.map { it.first }.toSet()
        )
    }

    @Test
    fun importReplacesOrMerges() {
        val store = PinnedThreadStore(context)
        store.pinThread(card("1001"))
        // The urn is turned into a string and parsed back; the !! fails the test if fromEntityId
        // returns null.
        val imported = listOf(CardUrn.fromEntityId(card("1002").urn.toString())!! to PinnedThreadEntry(5L, true))

        // Merging keeps the record for 1001 and adds the one for 1002, which gives 2 records; a
        // new instance reads them back.
        store.addAllRecords(imported, replace = false)
        assertEquals(2, PinnedThreadStore(context).allPairs.size)

        // Replacing drops 1001 and leaves only the imported 1002.
        store.addAllRecords(imported, replace = true)
        assertEquals(listOf(card("1002").urn), PinnedThreadStore(context).allPairs.map { it.first })
    }
}
