/*
 * Hosts one page fragment inside a shared toolbar, tab strip, floating-button row and content
 * holder, and passes results between stacked page activities. A subclass hands its binding to
 * initializePage, which applies the color theme, creates the view model, installs the title
 * handler, scroll listener and button list, and reads the page context from the launching intent.
 * It then either attaches the fragment at once or first loads every store on a coroutine. openPage
 * starts a PageActivity for result, and an Actionable set there with putActionable returns through
 * onActivityResult to the current fragment. Top-level change timestamps are copied into the view
 * model so observers here see edits made in other activities.
 */
package com.quamerel.fei.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.quamerel.fei.R
import com.quamerel.fei.common.adapter.Fab
import com.quamerel.fei.common.adapter.FabAdapter
import com.quamerel.fei.common.data.assets.initSavedMediaAssets
import com.quamerel.fei.common.data.assets.shouldUseScoopedDir
import com.quamerel.fei.common.data.store.ColorThemeEntry
import com.quamerel.fei.common.data.store.colorTheme
import com.quamerel.fei.common.data.store.initAssetFiltersStore
import com.quamerel.fei.common.data.store.initBlockedThreadStore
import com.quamerel.fei.common.data.store.initColorThemeStore
import com.quamerel.fei.common.data.store.initFeedConfigStore
import com.quamerel.fei.common.data.store.initFeedFilterStore
import com.quamerel.fei.common.data.store.initFileMetadataStore
import com.quamerel.fei.common.data.store.initHistoryStore
import com.quamerel.fei.common.data.store.initImpressionStore
import com.quamerel.fei.common.data.store.initPinnedThreadStore
import com.quamerel.fei.common.data.store.initTrackedThreadStore
import com.quamerel.fei.common.data.store.isColorThemeSet
import com.quamerel.fei.common.data.store.setColorUrnAndTheme
import com.quamerel.fei.common.data.store.trackedThreadStore
import com.quamerel.fei.common.data.store.updateColorThemeSettingsBasedOnPreferences
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.helpers.getFocusedColor
import com.quamerel.fei.common.helpers.invokeAllWatchers
import com.quamerel.fei.common.helpers.putWatcherActivity
import com.quamerel.fei.common.helpers.removeWatcherActivity
import com.quamerel.fei.common.helpers.safeLet
import com.quamerel.fei.common.helpers.scope
import com.quamerel.fei.common.helpers.showSnackBar
import com.quamerel.fei.common.images.resolvedFile
import com.quamerel.fei.common.menus.MenuHandler
import com.quamerel.fei.common.records.Actionable
import com.quamerel.fei.common.records.PageContext
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.common.records.initBoardMetadata
import com.quamerel.fei.common.services.updateAllTrackedThreads
import com.quamerel.fei.common.settings.DefinedValue
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.databinding.ActivityBaseBinding
import com.quamerel.fei.ui.components.TitleHandler
import com.quamerel.fei.ui.pages.BasePage
import com.quamerel.fei.ui.pages.HomePage
import com.quamerel.fei.viewmodel.BaseViewModel
import com.quamerel.fei.viewmodel.lastAlbumConfigModificationTime
import com.quamerel.fei.viewmodel.lastAssetModificationTime
import com.quamerel.fei.viewmodel.lastBookmarkModificationTime
import com.quamerel.fei.viewmodel.lastFeedConfigModificationTime
import com.quamerel.fei.viewmodel.lastFeedFilterModificationTime
import com.quamerel.fei.viewmodel.lastPostTime
import com.google.android.material.appbar.AppBarLayout
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Open so that concrete activities such as PageActivity extend it. binding and model exist only
 * after initializePage has run.
 */
open class BaseActivity : AppCompatActivity() {
    /**
     * Assigned in initializePage. Any method that touches a view before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityBaseBinding
    /**
     * Obtained from ViewModelProvider in setViewModel, so it is scoped to this activity and
     * survives configuration changes.
     */
    lateinit var model: BaseViewModel
        private set

    /**
     * Set only by setPageFragment. While it is null, menu, title, back, home and button updates
     * all do nothing.
     */
    var pageFragment: BasePage? = null
        private set
    var actionable: Actionable? = null
        private set
    /**
     * Resolved once in setupPageContext, either from the intent extra or as a HOME context.
     */
    protected var currentPageContext: PageContext? = null
        private set

    private var titleHandler: TitleHandler? = null
    private var menuHandler: MenuHandler? = null

    /**
     * The extra key that openPage writes and setupPageContext reads back.
     */
    private val pageContextParam = "pageContextParam"
    private val permissionCode = 1
    /**
     * Holds the callback of the last executeWithReadWritePermission call until a permission result
     * arrives.
     */
    private var onPermissionResolved: (Boolean) -> Unit = {}

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The callback is copied and reset to a no-op before it is invoked, so one request is
        // answered once and a stray later result reaches only the no-op.
        val pendingCallback = onPermissionResolved
        onPermissionResolved = {}

        // Only the first grant result is checked because one permission is requested. An empty
        // array, as from a dismissed dialog, counts as a denial. initSavedMediaAssets is launched
        // without waiting, so the callback runs before that work finishes.
        if (requestCode == permissionCode && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            scope.launch {
                initSavedMediaAssets(this@BaseActivity)
            }
            pendingCallback(true)
        } else {
            pendingCallback(false)
        }
    }

    /**
     * Also passed to setResult as the result code in putActionable. onActivityResult compares only
     * the request code.
     */
    private var actionableParam = "actionableParam"
    private var actionableRequestCode = 2

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result from a page opened by openPage. Its Actionable goes to the current fragment,
        // and whatever onActionable returns becomes this activity's actionable. Nothing happens
        // when the data carries none or no fragment is attached.
        if (requestCode == actionableRequestCode) {
            val actionable: Actionable? = data?.getParcelableExtra(actionableParam)
            safeLet(pageFragment, actionable) { basePageFragment, actionableResult ->
                val nextActionable = basePageFragment.onActionable(actionableResult)
                this.actionable = nextActionable
            }
        } else if (requestCode == pickFileCode) {
            // resolvedFile may throw; any exception there becomes a snackbar instead of a crash.
            try {
                val uri = data?.data
                safeLet(uri, pickFileCallback) { pickedUri, callback ->
                    val file = resolvedFile(this, pickedUri)
                    callback(file)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                val text = getString(R.string.activity_unable_to_select_file)
                showSnackBar(this, text)
            }
            // Cleared on every pick result, whether a file was chosen, the user cancelled with
            // null data, or resolution failed.
            pickFileCallback = null
        }
    }

    private var thisMenu: Menu? = null

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Kept so that setPageFragment and updateMenu can rebuild the menu later. If no fragment
        // is attached yet, the menu stays empty until one is.
        thisMenu = menu
        safeLet(menu, pageFragment) { currentMenu, fragment ->
            menuHandler = fragment.getMenuOptions(this).buildMainMenuWith(currentMenu)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        menuHandler?.onOptionClick(item.itemId)
        // Returns true for every item, including ones menuHandler does not act on.
        return true
    }

    override fun onStart() {
        super.onStart()
        // removeWatcherActivity is called only in onDestroy, not in onStop, so a stopped activity
        // remains registered as a watcher.
        putWatcherActivity(this)
    }

    override fun onDestroy() {
        removeWatcherActivity(this)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        titleHandler?.removeFocus()
    }

    fun resetActionBarColor() {
        setActivityColorTheme(colorTheme)
    }

    fun resetActivityBackgroundColor() {
        binding.pageContentHolder.setBackgroundColor(colorTheme.background)
    }

    /**
     * Copies each top-level timestamp into this activity's LiveData only where it differs, so
     * observers fire just for the kinds of change made elsewhere. For example, if the model holds
     * 900 and the bookmark time is now 1000, only lastBookmarkModificationTime is set. These are
     * direct .value writes, so this must run on the main thread.
     */
    fun afterActionable() {

        if (model.lastFeedFilterModificationTime.value != lastFeedFilterModificationTime) {
            model.lastFeedFilterModificationTime.value = lastFeedFilterModificationTime
        }
        if (model.lastFeedConfigModificationTime.value != lastFeedConfigModificationTime) {
            model.lastFeedConfigModificationTime.value = lastFeedConfigModificationTime
        }
        if (model.lastAlbumConfigModificationTime.value != lastAlbumConfigModificationTime) {
            model.lastAlbumConfigModificationTime.value = lastAlbumConfigModificationTime
        }
        if (model.lastAssetModificationTime.value != lastAssetModificationTime) {
            model.lastAssetModificationTime.value = lastAssetModificationTime
        }
        if (model.lastBookmarkModificationTime.value != lastBookmarkModificationTime) {
            model.lastBookmarkModificationTime.value = lastBookmarkModificationTime
        }
        if (model.lastPostTime.value != lastPostTime) {
            model.lastPostTime.value = lastPostTime
        }
        invokeAllWatchers(this)
    }

    fun openPage(pageContext: PageContext) {
        // Ignore repeated opens within 500 ms; a clock set back since the last open lets it pass
        if (System.currentTimeMillis() - lastPageOpenedTime in 0L until 500L) {
            return
        }
        // Kept in the companion object, so one timestamp is shared by every BaseActivity. With a
        // page opened at 10000 ms, another open at 10300 from any activity is ignored, and one at
        // 10600 proceeds.
        lastPageOpenedTime = System.currentTimeMillis()
        val intent = Intent(this, PageActivity::class.java)
        intent.putExtra(pageContextParam, pageContext)
        try {
            // Started for result with actionableRequestCode so that an Actionable set by the new
            // page returns through onActivityResult.
            startActivityForResult(intent, actionableRequestCode)
        } catch (e: Exception) {
            showSnackBar(this, "Failed to open new page")
        }
    }

    fun executeWithReadWritePermission(onPermissionGranted: (Boolean) -> Unit) {
        // When shouldUseScoopedDir holds, the check is skipped and the callback receives true
        // synchronously.
        if (shouldUseScoopedDir()) {
            return onPermissionGranted(true)
        }

        // Stored before the check so that, if the system dialog is shown,
        // onRequestPermissionsResult can deliver the user's answer.
        onPermissionResolved = onPermissionGranted
        try {
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                onPermissionGranted(true)
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    permissionCode
                )
            }
        } catch (e: Exception) {
        }
    }

    fun clearActionable() {
        actionable = null
    }

    /**
     * Each notify method stamps its top-level timestamp with the current time and uses postValue.
     * That lets the call come from any thread, with delivery later on the main thread, unlike the
     * direct writes in afterActionable.
     */
    fun notifyFeedFilterChange() {
        lastFeedFilterModificationTime = System.currentTimeMillis()
        model.lastFeedFilterModificationTime.postValue(lastFeedFilterModificationTime)
    }

    fun notifyFeedConfigChange() {
        lastFeedConfigModificationTime = System.currentTimeMillis()
        model.lastFeedConfigModificationTime.postValue(lastFeedConfigModificationTime)
    }

    fun notifyAlbumConfigChange() {
        lastAlbumConfigModificationTime = System.currentTimeMillis()
        model.lastAlbumConfigModificationTime.postValue(lastAlbumConfigModificationTime)
    }

    fun notifyAssetChange() {
        lastAssetModificationTime = System.currentTimeMillis()
        model.lastAssetModificationTime.postValue(lastAssetModificationTime)
    }

    fun notifyBookmarkChange() {
        lastBookmarkModificationTime = System.currentTimeMillis()
        model.lastBookmarkModificationTime.postValue(lastBookmarkModificationTime)
    }

    fun notifyNewPost() {
        lastPostTime = System.currentTimeMillis()
        model.lastPostTime.postValue(lastPostTime)
    }

    fun updateFabs() {
        // A null fragment or a null list leaves the current buttons as they are.
        pageFragment?.getFabs(this)?.let { setFabs(it) }
    }

    fun setupFabPreferences() {
        val fabLocationPreference = getSettings(this).getFabLocationPreference()
        // Any preference value other than DefinedValue.RIGHT puts the buttons at the start edge.
        if (fabLocationPreference == DefinedValue.RIGHT) {
            binding.pageFooter.gravity = Gravity.END
        } else {
            binding.pageFooter.gravity = Gravity.START
        }
    }

    /**
     * Slides the footer by dy and clamps it between 0 and its height, so it hides as content
     * scrolls and returns on reverse scroll. With a height of 120, a translation of 100 plus 50
     * clamps to 120, fully hidden; 20 minus 30 clamps to 0. A height of 0 means the footer has not
     * been laid out yet, so nothing changes.
     */
    fun onViewScroll(dy: Int) {
        if (binding.pageFooter.visibility != View.VISIBLE)
            return

        val measuredHeight = binding.pageFooter.height
        if (measuredHeight > 0) {
            val translationY = binding.pageFooter.translationY
                .plus(dy)
                .let {
                    when {
                        it <= 0 -> {
                            0f
                        }
                        it >= measuredHeight -> {
                            measuredHeight.toFloat()
                        }
                        else -> {
                            it
                        }
                    }
                }

            binding.pageFooter.translationY = translationY
        }
    }

    fun gotoPageInActivity(index: Int): Boolean {
        // Returns true for any index of 0 or more, whether or not pageFragment is a HomePage that
        // actually changes tab.
        if (index >= 0) {
            (pageFragment as? HomePage)?.gotoTab(index)
            return true
        }
        return false
    }

    protected fun onBackPress(): Boolean {
        // False when no fragment is attached; otherwise the fragment's own answer.
        return pageFragment?.onBackPress() ?: false
    }

    protected fun onHomePress(): Boolean {
        return pageFragment?.onHomePress() ?: false
    }


    private fun setupPageContext() {
        // With the extra present, the parcelable is used, and the !! throws if it cannot be read
        // back as a PageContext. A null intent or a missing extra yields a HOME context with
        // source FEI.
        currentPageContext = when {
            intent == null -> PageContextBuilder(PageType.HOME, Source.FEI).build()
            intent.hasExtra(pageContextParam) -> intent.getParcelableExtra(pageContextParam)!!
            else -> PageContextBuilder(PageType.HOME, Source.FEI).build()
        }
    }

    /**
     * The global theme is built only when none is set yet. initializePage calls this again after
     * initColorThemeStore has run, which reapplies the colors then.
     */
    internal fun setupColorTheme() {
        if (!isColorThemeSet()) {
            updateColorThemeSettingsBasedOnPreferences()
            setColorUrnAndTheme()
        }

        setActivityColorTheme(colorTheme)
    }

    private fun setActivityColorTheme(colorTheme: ColorThemeEntry) {
        binding.pageContentHolder.setBackgroundColor(colorTheme.background)

        binding.appBar.setBackgroundColor(colorTheme.actionBarBackground)
        binding.appBarDivider.setDividerColor(colorTheme.actionBarDivider)

        binding.titleText.setTextColor(colorTheme.actionBarTitle)
        binding.titleEditor.setTextColor(colorTheme.actionBarTitle)
        binding.titleEditor.setHighlightColor(colorTheme.actionBarAccentHighlight)
        binding.titleEditor.backgroundTintList = getFocusedColor(colorTheme.actionBarAccent, colorTheme.actionBarTitle)
        // The textCursorDrawable setter exists only from API 29 (Q); older versions keep the
        // default cursor.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            val inputCursor = colorTheme.getActionBarInputCursor(this)
            binding.titleEditor.textCursorDrawable = inputCursor
        }
        // ColorStateList uses the first matching state set, so selected tabs get the accent color.
        // The empty set is the catch-all for the other tabs and must stay last.
        val states = arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf())
        val colors = intArrayOf(colorTheme.actionBarAccent, colorTheme.actionBarTabText)
        binding.tabHeaders.setSelectedTabIndicatorColor(colorTheme.actionBarAccent)
        binding.tabHeaders.tabTextColors = ColorStateList(states, colors)

        // PageActivity shows a back arrow and every other activity shows the menu icon. Both are
        // tinted with the action bar icon color.
        val navIconResId = when (this) {
            is PageActivity -> R.drawable.round_arrow_back_24
            else -> R.drawable.round_menu_24
        }
        val navIcon = ContextCompat.getDrawable(this, navIconResId)
        navIcon?.setTint(colorTheme.actionBarIcon)
        val overflowIcon = ContextCompat.getDrawable(this, R.drawable.round_more_vert_24)
        overflowIcon?.setTint(colorTheme.actionBarIcon)
        binding.pageToolbar.navigationIcon = navIcon
        binding.pageToolbar.overflowIcon = overflowIcon
    }

    internal fun setupFragment() {
        // setTabs runs before setPageFragment so the tab strip's visibility is decided before the
        // fragment is committed. Nothing happens without a page context.
        currentPageContext?.let { pageContext ->
            val pageFragment = pageContext.fragment
            setTabs(pageFragment)
            setPageFragment(pageFragment)
        }
    }

    private fun setupFabList() {
        binding.fabsList.visibility = View.GONE
        // The lambda reads pageFragment each time it is called, so timers reach whichever fragment
        // is current, not the one present at setup.
        binding.fabsList.adapter = FabAdapter(this) { time, onTick, onFinish ->
            pageFragment?.setTimer(time, onTick, onFinish)
        }
        binding.fabsList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
    }

    private fun setupActionBarScrollOffset() {
        binding.appBar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            // Turns absolute app bar offsets into deltas for onViewScroll. oldY starts at -1, so
            // the first callback only records a position. Offsets 0, -40 and -100 give y values 0,
            // 40 and 100, and deltas of 40 and 60.
            var oldY = -1
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                val y = -verticalOffset
                if (oldY >= 0) {
                    onViewScroll(y - oldY)
                }
                oldY = y
            }
        })
    }

    private fun setFabs(fabs: List<Fab>) {
        // An empty list hides the row. A non-empty list is handed over only if the adapter is the
        // FabAdapter from setupFabList.
        if (fabs.isEmpty()) {
            binding.fabsList.visibility = View.GONE
        } else {
            binding.fabsList.visibility = View.VISIBLE
            when (val adapter = binding.fabsList.adapter) {
                is FabAdapter -> adapter.setFabs(fabs)
                else -> {}
            }
        }
    }

    /**
     * Only records the result; the activity stays open until finishWithActionable or the user
     * leaves it.
     */
    open fun putActionable(actionable: Actionable) {
        val intent = Intent()
        intent.putExtra(actionableParam, actionable)
        setResult(actionableRequestCode, intent)
    }

    open fun finishWithActionable(actionable: Actionable) {
        putActionable(actionable)
        finish()
    }

    fun updatePageTitle() {
        // A fragment with a title input callback gets the editable title, and any other fragment
        // gets a plain name. Without a titleHandler, which exists only if a support action bar was
        // present, nothing changes.
        safeLet(pageFragment, titleHandler) { page, title ->
            when (val input = page.getTitleInputCallback()) {
                null -> title.setTitle(page.getFragmentName(this))
                else -> title.enableEditor(input)
            }
        }
    }

    fun updateMenu() {
        // Has no effect until onCreateOptionsMenu has stored a menu.
        safeLet(pageFragment, thisMenu) { basePageFragment, menu ->
            menuHandler = basePageFragment.getMenuOptions(this).buildMainMenuWith(menu)
        }
    }

    fun pickImage(callback: (File) -> Unit) {
        pickFileCallback = callback
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.setType("*/*")
        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
        startActivityForResult(intent, pickFileCode)
    }

    fun pickJsonFile(callback: (File) -> Unit) {
        pickFileCallback = callback
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        // No MIME filter is added here, so the picker accepts any file type.
        intent.setType("*/*")
        startActivityForResult(intent, pickFileCode)
    }

    /**
     * Only one pick can be pending; starting a second pick before the first returns replaces the
     * earlier callback.
     */
    private var pickFileCallback: ((File) -> Unit)? = null
    private val pickFileCode = 3

    protected fun initializePage(binding: ActivityBaseBinding, initDatabase: Boolean = false) {
        // Stored first because every following step reads it. setSupportActionBar must precede
        // setPageTitleFragment, which builds titleHandler only when supportActionBar is non-null.
        this.binding = binding

        setupColorTheme()
        setViewModel()
        setSupportActionBar(binding.pageToolbar)
        setPageTitleFragment(binding)
        setupActionBarScrollOffset()
        setupFabList()
        setupFabPreferences()
        setupPageContext()

        // The toolbar stays invisible while the stores load and is shown once the fragment is
        // attached.
        binding.pageToolbar.visibility = if (initDatabase) View.INVISIBLE else View.VISIBLE

        when {
            // Stores load only for an initDatabase launch without a page context extra. Pages
            // opened through openPage carry the extra and attach immediately. The init calls run
            // in order inside one coroutine before any fragment exists.
            initDatabase && !intent.hasExtra(pageContextParam) -> {
                scope.launch {
                    initBoardMetadata(this@BaseActivity)
                    initAssetFiltersStore(this@BaseActivity)
                    initSavedMediaAssets(this@BaseActivity)
                    this@BaseActivity.initColorThemeStore()
                    initFeedFilterStore(this@BaseActivity)
                    initFeedConfigStore(this@BaseActivity)
                    initFileMetadataStore(this@BaseActivity)
                    initBlockedThreadStore(this@BaseActivity)
                    initPinnedThreadStore(this@BaseActivity)
                    initImpressionStore(this@BaseActivity)
                    initHistoryStore(this@BaseActivity)
                    initTrackedThreadStore(this@BaseActivity)
                    // Runs only when the setting is on and trackedThreadStore is non-null. The two
                    // view functions are passed to updateAllTrackedThreads as callbacks.
                    if (getSettings(this@BaseActivity).shouldAutoUpdateBookmarks()) {
                        trackedThreadStore?.allTrackedThreadEntries?.let { list ->
                            updateAllTrackedThreads(this@BaseActivity, list, ::viewBookmarkPage, ::viewPostsPage)
                        }
                    }
                    // The fragment commit, the theme and the toolbar visibility are changed on
                    // Dispatchers.Main.
                    withContext(Dispatchers.Main) {
                        setupFragment()
                        setupColorTheme()
                        binding.pageToolbar.visibility = View.VISIBLE
                    }
                }
            }
            else -> setupFragment()
        }
    }

    /**
     * If a saved board has the BOOKMARK type, its tab is shown; with saved boards [HOME, BOOKMARK]
     * that is tab 1. gotoPageInActivity returns a non-null Boolean, so openPage runs only when no
     * such board exists.
     */
    internal fun viewBookmarkPage() {
        getPageIndexByType(PageType.BOOKMARK)?.let { gotoPageInActivity(it) } ?:
        openPage(PageContextBuilder(PageType.BOOKMARK, Source.FEI).build())
    }

    internal fun viewPostsPage() {
        getPageIndexByType(PageType.POSTS)?.let { gotoPageInActivity(it) } ?:
        openPage(PageContextBuilder(PageType.POSTS, Source.FEI).build())
    }

    /**
     * Returns the position of the first saved board whose pageType matches, or null if none does.
     */
    private fun getPageIndexByType(pageType: PageType): Int? {
        return getSettings(this).getSavedBoards()
            .withIndex()
            .firstOrNull { it.value.pageType == pageType }?.index
    }

    protected fun setPageFragment(fragment: BasePage) {
        try {
            val fragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            // Replaces whatever fragment the container held. commit only schedules the
            // transaction; it does not run it immediately.
            transaction.replace(R.id.page_content_fragment, fragment)
            transaction.commit()
            // Assigned before actionBarScrolling and showActionbar because both read pageFragment.
            // An exception at any step skips all the steps after it.
            pageFragment = fragment
            actionBarScrolling()
            showActionbar()
            titleHandler?.setTitle(fragment.getFragmentName(this))
            setFabs(fragment.getFabs(this))
            thisMenu?.let {
                menuHandler = fragment.getMenuOptions(this).buildMainMenuWith(it)
            }
        } catch (e: Exception) {
        }
    }

    private fun setViewModel() {
        // Seeds each LiveData with the current top-level timestamp so observers start from the
        // latest known values.
        model = ViewModelProvider(this).get(BaseViewModel::class.java)
        model.lastFeedFilterModificationTime.value = lastFeedFilterModificationTime
        model.lastFeedConfigModificationTime.value = lastFeedConfigModificationTime
        model.lastAlbumConfigModificationTime.value = lastAlbumConfigModificationTime
        model.lastAssetModificationTime.value = lastAssetModificationTime
        model.lastPostTime.value = lastPostTime
        model.lastBookmarkModificationTime.value = lastBookmarkModificationTime
    }

    fun setTabHeaders(viewPager: ViewPager)  {
        // Called by pages that own a ViewPager, so the shared tab strip follows their pager.
        binding.tabHeaders.setupWithViewPager(viewPager)
    }

    protected fun setTabs(fragment: BasePage) {
        binding.tabHeaders.visibility = if (fragment.showTabHeader()) View.VISIBLE else View.GONE
    }

    protected fun setActivityTheme() {
        // A theme set here applies only to views inflated afterwards.
        setTheme(R.style.ChanTheme)
    }

    private fun setPageTitleFragment(binding: ActivityBaseBinding)  {
        val actionBar = supportActionBar

        if (actionBar != null) {
            // The default title is turned off in favor of the custom title views driven by
            // titleHandler.
            actionBar.setDisplayShowTitleEnabled(false)
            actionBar.setDisplayShowCustomEnabled(true)
            val titleText = binding.titleText
            val titleEditor = binding.titleEditor
            titleHandler = TitleHandler(this, titleText, titleEditor)
        }
    }

    private fun showActionbar() {
        // The action bar is shown when no fragment is attached.
        if (pageFragment?.showActionBar() ?: true) {
            supportActionBar?.show()
        } else {
            supportActionBar?.hide()
        }
    }

    private fun actionBarScrolling() {
        val isScrollable: Boolean = pageFragment?.isActionBarScrollable() ?: false
        binding.pageToolbar.layoutParams?.let { lp ->
            when (lp) {
                is AppBarLayout.LayoutParams -> {
                    // A scrollable page lets the toolbar scroll away with the content and come
                    // back on any reverse scroll. A flag value of 0 keeps it fixed.
                    lp.scrollFlags = when {
                        isScrollable -> {
                            AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                        }
                        else -> {
                            0
                        }
                    }
                }
            }
        }
        // Expands the app bar so each newly attached fragment starts with the toolbar fully
        // visible.
        binding.appBar.setExpanded(true)
    }

    companion object {
        /**
         * One value per process, shared by every instance, which makes the open window in openPage
         * apply across activities.
         */
        private var lastPageOpenedTime: Long = 0
    }
}
