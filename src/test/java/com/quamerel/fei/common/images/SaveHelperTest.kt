/*
 * Checks what getSaveRelativePathAndFilename returns under the save settings. The first part of
 * the result is the folder path, and the second is the file name. Each test writes the settings it
 * asserts on through the test activity, and the path helper fixes the other inputs.
 */
package com.quamerel.fei.common.images

import com.quamerel.fei.activities.latestMainActivity
import com.quamerel.fei.common.cards.CardsTestActivity
import com.quamerel.fei.common.settings.DefinedValue
import com.quamerel.fei.common.settings.filenameToUseWhenSaving
import com.quamerel.fei.common.settings.saveFileInBoardSubdir
import com.quamerel.fei.common.settings.saveFileInThreadSubDir
import com.quamerel.fei.common.settings.saveJpgInSubDir
import com.quamerel.fei.common.settings.saveSubdirectoryOrder
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SaveHelperTest {
    private lateinit var activity: CardsTestActivity

    @Before
    fun setUp() {
        // Settings are read through the last MainActivity; one left by an earlier test would read
        // that test's preferences.
        latestMainActivity = null
        activity = Robolectric.buildActivity(CardsTestActivity::class.java).create().get()
    }

    /**
     * The fixed inputs are base "/s", board "g", thread "42", original name "cat" and type "jpg",
     * with findNextAvailable off so no free name is searched for.
     */
    private fun path(fileId: String? = "123", threadTitle: String? = "Title", useSubDir: Boolean = true) =
        getSaveRelativePathAndFilename(
            activity, "/s", "g", "42", threadTitle, fileId, "cat", "jpg",
            findNextAvailable = false, useSubDir = useSubDir
        )

    @Test
    fun fileNameFollowsTheNamingSetting() {
        filenameToUseWhenSaving.setValue(activity, DefinedValue.SAVE_USING_ID)
        assertEquals("123", path().second)
        filenameToUseWhenSaving.setValue(activity, DefinedValue.SAVE_USING_FILENAME)
        assertEquals("cat", path().second)
        filenameToUseWhenSaving.setValue(activity, DefinedValue.SAVE_USING_ID_AND_FILENAME)
        // With both id and filename chosen, they are joined by a single space, which gives "123
        // cat".
        assertEquals("123 cat", path().second)
        // Without an id the file keeps its own name.
        assertEquals("cat", path(fileId = null).second)
    }

    @Test
    fun foldersFollowTheOrderSetting() {
        saveFileInBoardSubdir.setValue(activity, DefinedValue.ON)
        saveFileInThreadSubDir.setValue(activity, DefinedValue.ON)
        saveJpgInSubDir.setValue(activity, DefinedValue.ON)

        saveSubdirectoryOrder.setValue(activity, DefinedValue.SAVE_DIR_ORDER_BOARD_THREAD_TYPE)
        // The board, thread and type folders follow the base in the chosen order, and each ends
        // with a slash.
        assertEquals("/s/g/42/jpg/", path().first)
        saveSubdirectoryOrder.setValue(activity, DefinedValue.SAVE_DIR_ORDER_TYPE_BOARD_THREAD)
        assertEquals("/s/jpg/g/42/", path().first)
        saveSubdirectoryOrder.setValue(activity, DefinedValue.SAVE_DIR_ORDER_THREAD_TYPE_BOARD)
        assertEquals("/s/42/jpg/g/", path().first)
        // With useSubDir false, all three folder settings are ignored and only the base folder
        // with its trailing slash is left.
        assertEquals("/s/", path(useSubDir = false).first)

        // A thread folder named by title has the characters folders cannot hold replaced.
        saveFileInThreadSubDir.setValue(activity, DefinedValue.ON_WITH_THREAD_TITLE)
        saveSubdirectoryOrder.setValue(activity, DefinedValue.SAVE_DIR_ORDER_BOARD_THREAD_TYPE)
        // Slash, colon and question mark each become an underscore while the space is kept, so
        // "a/b: c?" becomes "a_b_ c_".
        assertEquals("/s/g/a_b_ c_/jpg/", path(threadTitle = "a/b: c?").first)
        saveJpgInSubDir.setValue(activity, DefinedValue.OFF)
        saveFileInBoardSubdir.setValue(activity, DefinedValue.OFF)
        // With no title, the thread folder falls back to the thread id 42 even though the setting
        // asks for the title.
        assertEquals("/s/42/", path(threadTitle = null).first)
    }
}
