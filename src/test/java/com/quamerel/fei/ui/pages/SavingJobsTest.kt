/*
 * Drives the app's save path end to end under Robolectric, starting from a freshly launched
 * MainActivity in each test. A save is triggered by a viewer long-press, an album download, or
 * persistsImageOfCard launched on the app scope, and the result is checked by querying
 * MediaStore.Downloads for RELATIVE_PATH plus DISPLAY_NAME. The private helpers open albums,
 * viewers and the gallery through the same taps a user makes, and build each next PageActivity
 * from the intent the previous activity started. The file-level helpers read row texts from a
 * ListAdapter's items and tap TextViews under a root view, running the looper after a tap so the
 * next assertion sees the app's reaction.
 */
package com.quamerel.fei.ui.pages

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.navigation.NavigationView
import com.quamerel.fei.R
import com.quamerel.fei.TestApp
import com.quamerel.fei.TestApp.choose
import com.quamerel.fei.TestApp.findAll
import com.quamerel.fei.TestApp.idle
import com.quamerel.fei.TestApp.nextPage
import com.quamerel.fei.TestApp.open
import com.quamerel.fei.TestApp.passOpenGuard
import com.quamerel.fei.TestApp.shownCommentIds
import com.quamerel.fei.TestApp.tapButton
import com.quamerel.fei.TestApp.title
import com.quamerel.fei.TestApp.waitFor
import com.quamerel.fei.TestApp.waitForText
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.activities.MainActivity
import com.quamerel.fei.activities.PageActivity
import com.quamerel.fei.common.data.assets.getFocusAssets
import com.quamerel.fei.common.data.store.fileMetadataStore
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.helpers.scope
import com.quamerel.fei.common.images.getSaveRelativePathAndFilename
import com.quamerel.fei.common.images.persistsImageOfCard
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.common.settings.DefinedValue
import com.quamerel.fei.common.settings.avoidDuplicateFiles
import com.quamerel.fei.common.settings.filenameToUseWhenSaving
import com.quamerel.fei.common.settings.saveFileInBoardSubdir
import com.quamerel.fei.common.settings.saveGifInSubDir
import com.quamerel.fei.common.settings.saveMp4InSubDir
import com.quamerel.fei.common.settings.savePngInSubDir
import com.quamerel.fei.common.settings.saveWebmInSubDir
import com.quamerel.fei.ui.image.LocationManager
import com.quamerel.fei.ui.image.MediaAssetsScroller
import com.quamerel.fei.ui.list.ActionableTextListItem
import com.quamerel.fei.ui.list.ListAdapter
import com.quamerel.fei.ui.list.TextListItem
import com.quamerel.fourchan.FourChanApp
import java.io.File
import kotlinx.coroutines.launch
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
 * Saving files from the stand-in board into the phone's Download collection (scoped storage, as on
 * SDK 35), and what the app does with the saved files: gallery, file panel, delete, share.
 */
@RunWith(RobolectricTestRunner::class)
class SavingJobsTest {

    /**
     * Kept next to main so a test can pause and resume the main activity's lifecycle, as the
     * delete test does so that the gallery sees the change only on return.
     */
    private lateinit var mainController: ActivityController<MainActivity>
    private lateinit var main: MainActivity

    @Before
    fun launch() {
        // Each test starts from a new launch, and the controller is the handle for driving main's
        // lifecycle later.
        mainController = TestApp.launchController()
        main = mainController.get()
    }

    // J15
    @Test
    fun longPressInTheViewerSavesTheFileWithItsCard() {
        val viewer = openViewer()
        val scroller = scroller(viewer)
        // The long-press is sent only after the scroller's first item reports isAssetReady, and it
        // goes to that item's image_view.
        waitFor { scroller.get(0)?.isAssetReady() == true }
        scroller.get(0)!!.view!!.findViewById<View>(R.id.image_view).performLongClick()

        // The saved name is the board folder, then the post's image id and its original filename,
        // as in an/1700000001001 fox.png, under the Download/fei root.
        assertEquals("File saved as: an/1700000001001 fox.png", waitForText(viewer, "File saved as: "))
        val path = "Download/fei/an/1700000001001 fox.png"
        assertEquals(listOf(path), savedPaths())
        // Reads the copy back through MediaStore and compares it byte for byte with the seed file
        // the board serves for that image id.
        assertArrayEquals(seedMedia("1700000001001.png"), savedBytes(path))
        // The metadata store is keyed by the same Download-relative path and keeps the card of the
        // post the file came from.
        assertEquals("1001", fileMetadataStore!!.getFileMetadata(path)!!.card!!.commentId)

        // The snackbar's "Edit" offers the actions on the saved file.
        tapButton(viewer, "Edit")
        // Edit shows a dialog, and the newest dialog is taken so that its "Move to favorites" text
        // can be tapped.
        val dialog = ShadowDialog.getLatestDialog()
        tapText(dialog.window!!.decorView, "Move to favorites")
        waitForText(viewer, "File moved to favorites as 1700000001001 fox.png")
        val moved = "Download/fei/favorites/1700000001001 fox.png"
        // Only the favorites path is listed after the move, so the file was moved rather than
        // copied, and its metadata follows it to the new path.
        assertEquals(listOf(moved), savedPaths())
        assertEquals("1001", fileMetadataStore!!.getFileMetadata(moved)!!.card!!.commentId)
    }

    // J13
    @Test
    fun albumDownloadSavesTheSelectedFilesInTheBackground() {
        val album = openAlbum("1001")
        val other = openAlbum("1008")
        // Choosing Download puts the album into selection, and the title reports the count, here 4
        // files from thread 1001.
        choose(album, "Download")
        assertTrue(title(album), title(album).contains("Selected 4 / "))
        choose(other, "Download")

        // The second batch starts while the first still has three files queued.
        tapToolbar(album, "Save files")
        assertTrue(title(album), title(album).endsWith("Downloading 1/4"))
        tapToolbar(other, "Save files")
        waitForText(other, "3 file are already in the batch download queue.")

        // The 4 files of thread 1001 and the 1 of thread 1008 make 5; the set comparison ignores
        // the order in which the background saves finish.
        waitFor { savedPaths().size == 5 }
        assertEquals(
            setOf("an/1700000001001 fox.png", "an/1700000001002 meadow.jpg", "an/1700000001004 spinner.gif",
                "an/1700000001006 clip.webm", "an/1700000001008 sparrow.jpg"),
            savedPaths().map { it.removePrefix("Download/fei/") }.toSet()
        )
        // The album it watches leaves download mode once its files are saved.
        waitFor { !title(other).contains("Downloading") }
        assertEquals("/an/1008/album · 1", title(other))
    }

    // J13: a batch whose last file fails (saved meanwhile, so refused as a duplicate) still leaves
    // download mode.
    @Test
    fun albumDownloadEndsWhenItsLastFileFails() {
        val album = openAlbum("1001")
        choose(album, "Download")
        // Post 1006 is saved on its own first, so when the batch reaches clip.webm, its last file,
        // the save is refused as a duplicate.
        save("1006")
        tapToolbar(album, "Save files")
        // The earlier 1006 copy plus the three files the batch wrote make four paths.
        waitFor { savedPaths().size == 4 }
        // Download mode must end even though the batch's final item failed.
        waitFor { !title(album).contains("Downloading") }
        assertEquals("/an/1001/album · 4", title(album))
    }

    // J37
    @Test
    fun galleryListsSavedFilesByFolderFilterAndOpensOneInTheViewer() {
        // Two saved files give the gallery two items.
        save("1001", "1002")
        openFromDrawer(R.id.nav_gallery)
        val gallery = main.findViewById<RecyclerView>(R.id.gallery)
        waitFor { gallery.adapter?.itemCount == 2 }
        assertEquals("Gallery · 2", title(main))

        // Hiding the board's folder moves its files to the filtered set.
        passOpenGuard()
        choose(main, "Filter Gallery")
        // The filter page is a separate PageActivity, built from the intent that main started.
        val filter = nextPageController(main)
        // Tapping the board folder row "an/" hides that folder, and both files move to the
        // filtered count shown on the title's second line.
        tapRow(filter.get().findViewById(R.id.list), "an/")
        filter.get().onBackPressed()
        filter.pause().stop().destroy()
        waitFor { gallery.adapter?.itemCount == 0 }
        assertEquals("Gallery · 0\nFiltered · 2", title(main))
        // Switching to the filtered set shows the two hidden files in the gallery again.
        choose(main, "View Filtered Images")
        assertEquals(2, gallery.adapter?.itemCount)

        // A tap opens that file in the viewer, among the files the gallery shows.
        val tapped = getFocusAssets(main).first().fullFilename
        passOpenGuard()
        gallery.getChildAt(0).performClick()
        val viewer = nextPage(main)
        waitFor { viewer.findViewById<ViewPager>(R.id.media_view_pager)?.adapter?.count == 2 }
        assertEquals("$tapped · 1/2", title(viewer))
    }

    // J38
    @Test
    fun filePanelShowsTheFilesInfoAndMovesIt() {
        save("1001")
        val viewer = openSavedFile()
        choose(viewer, "Move Saved File")
        // Move Saved File switches the viewer's view_pager to its second page, where the
        // LocationManager panel is.
        assertEquals(1, viewer.findViewById<ViewPager>(R.id.view_pager).currentItem)
        val panel = locationManager(viewer).view!!.findViewById<RecyclerView>(R.id.list)
        waitFor { rowTexts(panel).isNotEmpty() }
        // The move targets are favorites/, alternative-favorites/ and the board folder an/, and
        // one info row joins the saved time with the path.
        assertEquals(listOf("Move to: favorites/", "Move to: alternative-favorites/", "Move to: an/"), rowTexts(panel).filter { it.startsWith("Move to: ") })
        assertTrue(rowTexts(panel).any { it.startsWith("Saved Time: ") && it.endsWith("Path: an/1700000001001 fox.png") })
        assertTrue(rowTexts(panel).contains("Go to comment"))

        // Moving into the folder that already holds the file is refused with a message, and the
        // file stays where it is.
        tapRow(panel, "Move to: an/")
        waitForText(viewer, "Can't move file to current directory")
        tapRow(panel, "Move to: alternative-favorites/")
        waitForText(viewer, "File moved to alternative-favorites/1700000001001 fox.png")
        assertEquals(listOf("Download/fei/alternative-favorites/1700000001001 fox.png"), savedPaths())
        // The panel's info row is rebuilt with the new path after the move.
        waitFor { rowTexts(panel).any { it.endsWith("Path: alternative-favorites/1700000001001 fox.png") } }
    }

    // J39
    @Test
    fun deletingASavedFileRemovesItFromDiskAndGallery() {
        save("1001")
        // Checks the file on the filesystem under external storage as well as through MediaStore.
        val file = File(Environment.getExternalStorageDirectory(), "Download/fei/an/1700000001001 fox.png")
        assertTrue(file.exists())
        val viewer = openSavedFile()
        val gallery = main.findViewById<RecyclerView>(R.id.gallery)
        assertEquals(1, gallery.childCount)
        // main is paused while the viewer acts, so the gallery can only show the deletion once
        // main resumes.
        mainController.pause()

        choose(viewer, "Delete Image")
        waitForText(viewer, "File deleted")
        assertFalse(file.exists())
        assertEquals(emptyList<String>(), savedPaths())
        // With its only file gone the viewer closes, and the gallery shows the change on return.
        assertTrue(viewer.isFinishing)
        mainController.resume()
        // Runs the looper after the resume so the gallery can rebind before its child count is
        // read.
        idle()
        assertEquals(0, gallery.childCount)
    }

    // J16
    @Test
    fun sharingHandsTheFileOutThroughTheFileProviderAndTheAppLinkAsText() {
        val viewer = openViewer()
        waitFor { scroller(viewer).get(0)?.isAssetReady() == true }
        choose(viewer, "Share Image")
        // The started intent carries the ACTION_SEND intent in EXTRA_INTENT, and that inner intent
        // holds the file's Uri and MIME type.
        waitFor { shadowOf(viewer).peekNextStartedActivity() != null }
        val send = shadowOf(viewer).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The file is offered through the FileProvider under cache/shared with its original
        // filename, and reading that Uri must give the served bytes.
        assertEquals("content://com.quamerel.pchan.fileprovider/cache/shared/fox.png", uri.toString())
        assertEquals("image/png", send.type)
        assertArrayEquals(seedMedia("1700000001001.png"), main.contentResolver.openInputStream(uri)!!.use { it.readBytes() })

        openFromDrawer(R.id.nav_about)
        // The About page's share sends plain text: a Play Store link built from the app's package
        // name.
        tapRow(main.findViewById(R.id.list), "Share Google Play Store link")
        val link = shadowOf(main).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("https://play.google.com/store/apps/details?id=${main.packageName}", link.getStringExtra(Intent.EXTRA_TEXT))
    }

    // J40
    @Test
    fun saveSettingsDecideWhereTheNextFileGoes() {
        openFromDrawer(R.id.nav_settings)
        passOpenGuard()
        tapRow(main.findViewById(R.id.list), "Saving Files")
        val settings = nextPageController(main)
        val list = settings.get().findViewById<RecyclerView>(R.id.list)
        // The settings page's only EditText is the save root, set here to Download/mine, and
        // "Original filename" drops the image id, so post 1001's file lands as
        // Download/mine/an/fox.png.
        findAll<EditText>(list).single().setText("Download/mine")
        tapText(list, "Original filename")
        settings.get().onBackPressed()
        settings.pause().stop().destroy()

        save("1001")
        assertEquals(listOf("Download/mine/an/fox.png"), savedPaths())
        assertEquals("File saved as: an/fox.png", waitForText(main, "File saved as: "))
    }

    @Test
    fun aFileTheBoardLacksIsReportedAsUnfetchable() {
        // A copy of the card with an image id the board has no file for makes the fetch fail, so
        // nothing reaches MediaStore.
        val card = threadCards().first { it.commentId == "1001" }.copy(imageId = "1700000009999")
        // Runs the save in a coroutine on the app's scope and waits for the message, since no new
        // path will appear.
        scope.launch { persistsImageOfCard(main, card) }
        waitForText(main, "Unable to fetch file")
        assertEquals(emptyList<String>(), savedPaths())
    }

    @Test
    fun aSavedFileIsSavedAgainOnlyWhenDuplicatesAreAllowed() {
        save("1001")
        // A second save of the same post, with avoidDuplicateFiles on, is refused and names the
        // existing file.
        scope.launch { persistsImageOfCard(main, threadCards().first { it.commentId == "1001" }) }
        waitForText(main, "Another file already saved as: an/1700000001001 fox.png")

        // With duplicates allowed, the same save gets a " (1)" suffix before the extension and
        // keeps the first file.
        avoidDuplicateFiles.setValue(main, DefinedValue.OFF)
        save("1001")
        assertEquals(listOf("Download/fei/an/1700000001001 fox.png", "Download/fei/an/1700000001001 fox (1).png"), savedPaths())
    }

    @Test
    fun namesStayOneFolderLevelAndEachFileTypeHasItsFolder() {
        filenameToUseWhenSaving.setValue(main, DefinedValue.SAVE_USING_FILENAME)
        // With SAVE_USING_FILENAME the post's filename becomes the saved name, so each '/' and '\'
        // becomes '_', and the names ".." and "." become underscores too, which keeps the file in
        // one folder.
        fun name(filename: String) =
            getSaveRelativePathAndFilename(main, "/s/", "g", "42", null, "1", filename, "png", false, true).second
        assertEquals("a_b_c", name("a/b\\c"))
        assertEquals("__", name(".."))
        assertEquals("_", name("."))

        // Each type folder is added only when its flag is on, and the extension is compared
        // without regard to case, so PNG joins png/ while jpg, which has no flag, stays in the
        // root.
        listOf(savePngInSubDir, saveGifInSubDir, saveWebmInSubDir, saveMp4InSubDir).forEach { it.setValue(main, DefinedValue.ON) }
        saveFileInBoardSubdir.setValue(main, DefinedValue.OFF)
        fun folder(extension: String) =
            getSaveRelativePathAndFilename(main, "/s", "g", "42", null, "1", "f", extension, false, true).first
        // The root is passed as "/s" without a trailing slash, and every result still ends in one.
        assertEquals(listOf("/s/png/", "/s/gif/", "/s/webm/", "/s/mp4/", "/s/png/", "/s/"), listOf("png", "gif", "webm", "mp4", "PNG", "jpg").map { folder(it) })
    }

    private fun openViewer(threadId: String = "1001", index: Int = 0): BaseActivity {
        val album = openAlbum(threadId)
        passOpenGuard()
        // Taps the child at index in the album's feed, builds the viewer from the intent that was
        // started, and returns once the viewer's pager has an adapter.
        album.findViewById<RecyclerView>(R.id.feed).getChildAt(index).performClick()
        val viewer = nextPage(album)
        waitFor { viewer.findViewById<ViewPager>(R.id.media_view_pager)?.adapter != null }
        return viewer
    }

    private fun openAlbum(threadId: String): BaseActivity {
        // Opens the album of the given thread on board an and returns once it shows at least one
        // comment.
        val album = open(main, PageContextBuilder(PageType.ALBUM, Source.FOUR_CHAN).apply {
            boardId = "an"
            this.threadId = threadId
        }.build())
        waitFor { shownCommentIds(album).isNotEmpty() }
        return album
    }

    /** The viewer of the first saved file, opened from the gallery as its users open it. */
    private fun openSavedFile(): BaseActivity {
        openFromDrawer(R.id.nav_gallery)
        val gallery = main.findViewById<RecyclerView>(R.id.gallery)
        waitFor { gallery.childCount > 0 }
        passOpenGuard()
        gallery.getChildAt(0).performClick()
        val viewer = nextPage(main)
        waitFor { viewer.findViewById<ViewPager>(R.id.media_view_pager)?.adapter != null }
        return viewer
    }

    private fun openFromDrawer(navId: Int) {
        // Runs the drawer item's action straight from the menu, without opening the drawer, then
        // runs the looper.
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(navId, 0)
        idle()
    }

    /**
     * Builds and sets up a PageActivity from the intent the given activity started last;
     * nextStartedActivity takes that intent off the shadow's queue.
     */
    private fun nextPageController(from: BaseActivity): ActivityController<PageActivity> =
        Robolectric.buildActivity(PageActivity::class.java, shadowOf(from).nextStartedActivity).setup()

    /**
     * Thread 1001's cards, fetched through FourChanApp, which are the same cards the app saves
     * from.
     */
    private fun threadCards() = FourChanApp.getCards(main, PageContextBuilder(PageType.FEED, Source.FOUR_CHAN).apply {
        boardId = "an"
        threadId = "1001"
    }.build()).cards!!

    /** Saves the files of thread 1001's posts through the app's own save, one after the other. */
    private fun save(vararg commentIds: String) {
        val cards = threadCards()
        for (commentId in commentIds) {
            // Waits for the Download collection to grow by one for each post, so saves never
            // overlap and savedPaths, ordered by _ID, follows the argument order.
            val count = savedPaths().size
            scope.launch { persistsImageOfCard(main, cards.first { it.commentId == commentId }) }
            waitFor { savedPaths().size == count + 1 }
        }
        idle()
    }

    /**
     * single() fails the test unless the viewer page holds exactly one LocationManager among its
     * child fragments.
     */
    private fun locationManager(viewer: BaseActivity) = (viewer.pageFragment as MediaViewerPage).childFragmentManager.fragments
        .filterIsInstance<LocationManager>().single()

    private fun scroller(viewer: BaseActivity) = (viewer.pageFragment as MediaViewerPage).childFragmentManager.fragments
        .filterIsInstance<MediaAssetsScroller>().single().scrollerAdapter!!

    /** Saved paths as the Download collection lists them, oldest first. */
    private fun savedPaths(): List<String> = main.contentResolver.query(
        MediaStore.Downloads.EXTERNAL_CONTENT_URI,
        arrayOf(MediaStore.Downloads.RELATIVE_PATH, MediaStore.Downloads.DISPLAY_NAME),
        null, null, MediaStore.Downloads._ID
    )!!.use { cursor -> generateSequence { if (cursor.moveToNext()) cursor.getString(0) + cursor.getString(1) else null }.toList() }

    private fun savedBytes(path: String): ByteArray {
        // Finds the row whose RELATIVE_PATH and DISPLAY_NAME, joined with SQL ||, equal the path,
        // such as "Download/fei/an/" plus "1700000001001 fox.png", then opens the item Uri built
        // from its _ID.
        val id = main.contentResolver.query(
            MediaStore.Downloads.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Downloads._ID),
            "${MediaStore.Downloads.RELATIVE_PATH} || ${MediaStore.Downloads.DISPLAY_NAME} = ?", arrayOf(path), null
        )!!.use { it.moveToFirst(); it.getLong(0) }
        return main.contentResolver.openInputStream(Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "$id"))!!.use { it.readBytes() }
    }
}

/**
 * Reads the seed file from the stubs folder, resolved against the test's working directory.
 */
private fun seedMedia(name: String) = File("stubs/server/data/an/media/$name").absoluteFile.readBytes()

/**
 * Only shown TextViews are listed, and the list is used in the error raised when a tap finds no
 * match.
 */
private fun texts(root: View) = findAll<TextView>(root).filter { it.isShown }.map { it.text.toString() }

/** Taps the text (a list row's action text, a radio button) as a user does. */
private fun tapText(root: View, text: String) {
    // Clicks the first TextView whose text matches exactly; without a match the test stops and
    // lists the visible texts.
    findAll<TextView>(root).firstOrNull { it.text.toString() == text }?.performClick()
        ?: error("No \"$text\" in ${texts(root)}")
    idle()
}

/** Texts of a list page's rows, from its items, whether they are in view or not. */
private fun rowTexts(list: RecyclerView) = itemTexts(list).filterNotNull()

/**
 * Texts come from the adapter's items rather than its views, so rows out of view count; an item
 * that is neither ActionableTextListItem nor TextListItem gives null, which keeps positions
 * aligned with the adapter.
 */
private fun itemTexts(list: RecyclerView) = (list.adapter as ListAdapter).getItems().map {
    ((it as? ActionableTextListItem)?.text ?: (it as? TextListItem)?.text)?.build()?.toString()
}

/** Brings a list row into view and taps its text. */
private fun tapRow(list: RecyclerView, text: String) {
    // The index into itemTexts equals the adapter position because the nulls are kept in the list.
    val index = itemTexts(list).indexOf(text)
    check(index >= 0) { "No row \"$text\" in ${rowTexts(list)}" }
    list.scrollToPosition(index)
    // Scrolling and then idling lets the RecyclerView create a view holder for that position
    // before it is looked up.
    idle()
    tapText(list.findViewHolderForAdapterPosition(index)!!.itemView, text)
}

/** Taps a toolbar entry without letting the looper run, as a quick second tap does. */
private fun tapToolbar(activity: BaseActivity, title: String) {
    val menu = activity.findViewById<Toolbar>(R.id.page_toolbar).menu
    val item = (0 until menu.size()).map { menu.getItem(it) }.firstOrNull { it.title.toString() == title }
        ?: error("No \"$title\" on the toolbar")
    // Calls onOptionsItemSelected directly and does not idle, so the app's response is still
    // queued when the caller goes on.
    activity.onOptionsItemSelected(item)
}
