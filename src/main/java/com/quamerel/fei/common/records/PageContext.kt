/*
 * PageContext says which page to open and with what. PageContextBuilder sets it up, writeToParcel
 * and CREATOR carry it through an Intent or the page's arguments, and fragment turns pageType into
 * a fresh page that holds this context. The parcel stores values in a fixed order with no names,
 * so writeToParcel and createFromParcel must change together. Enums travel as their names,
 * nullable fields as null markers, and oldFile as its path.
 */
package com.quamerel.fei.common.records

import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.ui.pages.AboutPage
import com.quamerel.fei.ui.pages.AlbumPage
import com.quamerel.fei.ui.pages.ArchivePage
import com.quamerel.fei.ui.pages.BasePage
import com.quamerel.fei.ui.pages.BlockedThreadPage
import com.quamerel.fei.ui.pages.BoardManagerPage
import com.quamerel.fei.ui.pages.BoardSelectionPage
import com.quamerel.fei.ui.pages.BookmarkPage
import com.quamerel.fei.ui.pages.ChangeLogPage
import com.quamerel.fei.ui.pages.ContactPage
import com.quamerel.fei.ui.pages.DataExportPage
import com.quamerel.fei.ui.pages.DataImportPage
import com.quamerel.fei.ui.pages.DataPage
import com.quamerel.fei.ui.pages.DeveloperPage
import com.quamerel.fei.ui.pages.DialogListPage
import com.quamerel.fei.ui.pages.DonatePage
import com.quamerel.fei.ui.pages.ExplorePage
import com.quamerel.fei.ui.pages.FeedConfigPage
import com.quamerel.fei.ui.pages.FeedPage
import com.quamerel.fei.ui.pages.FeedbackPage
import com.quamerel.fei.ui.pages.FilterListPage
import com.quamerel.fei.ui.pages.FilterSettingsPage
import com.quamerel.fei.ui.pages.FourChanAuthenticationPage
import com.quamerel.fei.ui.pages.FourChanPostComposePage
import com.quamerel.fei.ui.pages.FourChanSubmissionPage
import com.quamerel.fei.ui.pages.FourChanSubmissionWithWebPage
import com.quamerel.fei.ui.pages.GalleryPage
import com.quamerel.fei.ui.pages.HistoryPage
import com.quamerel.fei.ui.pages.HomePage
import com.quamerel.fei.ui.pages.LicenseListPage
import com.quamerel.fei.ui.pages.MediaViewerPage
import com.quamerel.fei.ui.pages.PolicyPage
import com.quamerel.fei.ui.pages.PopularThreadsPage
import com.quamerel.fei.ui.pages.PostsPage
import com.quamerel.fei.ui.pages.SelectedPage
import com.quamerel.fei.ui.pages.SettingsAppearancesPage
import com.quamerel.fei.ui.pages.SettingsFeedPage
import com.quamerel.fei.ui.pages.SettingsImagePage
import com.quamerel.fei.ui.pages.SettingsPage
import java.io.File

/**
 * Where a page is and what it shows. It travels to PageActivity as an Intent extra and to the page
 * in its arguments. file and oldFile are the saved file a MEDIA_VIEWER page opens on.
 */
class PageContext(
    val pageType: PageType,
    val source: Source,
    val boardId: String?,
    val threadId: String?,
    val callerPageType: PageType?,
    val startAtId: String?,
    val referenceId: String?,
    val highlightedReferenceId: String?,
    val lastCommentReplyCount: Long?,
    val payload: String?,
    val feedFilterUrnString: String?,
    val saveThreadToHistory: Boolean,
    val file: MediaFile?,
    val oldFile: File?,
) : Parcelable {

    /**
     * A new page for pageType, holding this context in its arguments.
     */
    val fragment: BasePage
        get() = when (pageType) {
            // The when has no else, so as an expression it must cover every PageType, and a new
            // value fails to compile until it gets a page here. HOME and TEST both open HomePage.
            // Each read of fragment builds a new page, so two reads give two separate instances.
            PageType.HOME, PageType.TEST -> HomePage()
            PageType.FEED -> FeedPage()
            PageType.BOOKMARK -> BookmarkPage()
            PageType.POSTS -> PostsPage()
            PageType.HISTORY -> HistoryPage()
            PageType.GALLERY -> GalleryPage()
            PageType.POPULAR -> PopularThreadsPage()
            PageType.EXPLORE -> ExplorePage()
            PageType.SELECTED -> SelectedPage()
            PageType.BOARD_MANAGER -> BoardManagerPage()
            PageType.BOARD_SELECTOR -> BoardSelectionPage()
            PageType.ALBUM -> AlbumPage()
            PageType.ARCHIVE -> ArchivePage()
            PageType.BLOCKED_THREAD_FEED -> BlockedThreadPage()
            PageType.FEED_CONFIG -> FeedConfigPage()
            PageType.FILTER_LIST -> FilterListPage()
            PageType.FILTER_SETTINGS -> FilterSettingsPage()
            PageType.SETTINGS -> SettingsPage()
            PageType.SETTINGS_FEED -> SettingsFeedPage()
            PageType.SETTINGS_IMAGE -> SettingsImagePage()
            PageType.SETTINGS_APPEARANCES -> SettingsAppearancesPage()
            PageType.DATA -> DataPage()
            PageType.DATA_EXPORT -> DataExportPage()
            PageType.DATA_IMPORT -> DataImportPage()
            PageType.CONTACT -> ContactPage()
            PageType.FEEDBACK -> FeedbackPage()
            PageType.DONATE -> DonatePage()
            PageType.ABOUT -> AboutPage()
            PageType.CHANGE_LOG -> ChangeLogPage()
            PageType.LICENSE_LIST -> LicenseListPage()
            PageType.POLICY -> PolicyPage()
            PageType.DEVELOPER -> DeveloperPage()
            PageType.DIALOG_LIST -> DialogListPage()
            PageType.MEDIA_VIEWER -> MediaViewerPage()
            PageType.POST_COMPOSE -> FourChanPostComposePage()
            PageType.SUBMISSION -> FourChanSubmissionPage()
            PageType.SUBMISSION_WITH_WEB -> FourChanSubmissionWithWebPage()
            PageType.AUTHENTICATION -> FourChanAuthenticationPage()
        }.also { it.setInitPageContext(this) }

    /**
     * No field holds a file descriptor, so the contents flag is 0.
     */
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Enums are written by name and rebuilt with valueOf, which throws if that name no longer
        // exists in the enum.
        parcel.writeString(pageType.name)
        parcel.writeString(source.name)
        parcel.writeString(boardId)
        parcel.writeString(threadId)
        // A null callerPageType writes a null string, which reads back as null before valueOf is
        // tried.
        parcel.writeString(callerPageType?.name)
        parcel.writeString(startAtId)
        parcel.writeString(referenceId)
        parcel.writeString(highlightedReferenceId)
        // writeValue keeps a null count apart from 0, and readValue returns either a boxed Long or
        // null.
        parcel.writeValue(lastCommentReplyCount)
        parcel.writeString(payload)
        parcel.writeString(feedFilterUrnString)
        // true is written as 1, and only 1 reads back as true.
        parcel.writeInt(if (saveThreadToHistory) 1 else 0)
        // A null file writes the null marker, and ParcelCompat.readParcelable returns that as
        // null.
        parcel.writeParcelable(file, flags)
        // A File is not Parcelable, so only its path travels, and createFromParcel rebuilds a File
        // from it.
        parcel.writeString(oldFile?.path)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PageContext> {
            // The two !! hold for parcels made by writeToParcel, which always writes the pageType
            // and source names.
            override fun createFromParcel(parcel: Parcel) = PageContext(
                pageType = PageType.valueOf(parcel.readString()!!),
                source = Source.valueOf(parcel.readString()!!),
                boardId = parcel.readString(),
                threadId = parcel.readString(),
                callerPageType = parcel.readString()?.let { PageType.valueOf(it) },
                startAtId = parcel.readString(),
                referenceId = parcel.readString(),
                highlightedReferenceId = parcel.readString(),
                lastCommentReplyCount = parcel.readValue(Long::class.javaObjectType.classLoader) as Long?,
                payload = parcel.readString(),
                feedFilterUrnString = parcel.readString(),
                saveThreadToHistory = parcel.readInt() == 1,
                file = ParcelCompat.readParcelable(parcel, MediaFile::class.java.classLoader, MediaFile::class.java),
                oldFile = parcel.readString()?.let { File(it) },
            )

            // newArray lets the framework create typed arrays of PageContext when it unpacks them
            // from a parcel.
            override fun newArray(size: Int) = arrayOfNulls<PageContext>(size)
        }
    }
}

/**
 * pageType and source are fixed at construction. saveThreadToHistory starts true, and every other
 * field starts null until set.
 */
class PageContextBuilder(private val pageType: PageType, private val source: Source) {
    var boardId: String? = null
    var threadId: String? = null
    var callerPageType: PageType? = null
    var startAtId: String? = null
    var referenceId: String? = null
    var highlightedReferenceId: String? = null
    var lastCommentReplyCount: Long? = null
    var payload: String? = null
    var feedFilterUrnString: String? = null
    var saveThreadToHistory: Boolean = true
    private var file: MediaFile? = null
    private var oldFile: File? = null

    /**
     * file and oldFile are private, so they can be set only through these methods.
     */
    fun setFile(value: MediaFile?) {
        file = value
    }

    fun setOldFile(value: File?) {
        oldFile = value
    }

    /**
     * build copies the builder's current values into a new PageContext. Later changes to the
     * builder leave an already built context untouched.
     */
    fun build() = PageContext(
        pageType = pageType,
        source = source,
        boardId = boardId,
        threadId = threadId,
        callerPageType = callerPageType,
        startAtId = startAtId,
        referenceId = referenceId,
        highlightedReferenceId = highlightedReferenceId,
        lastCommentReplyCount = lastCommentReplyCount,
        payload = payload,
        feedFilterUrnString = feedFilterUrnString,
        saveThreadToHistory = saveThreadToHistory,
        file = file,
        oldFile = oldFile,
    )
}
