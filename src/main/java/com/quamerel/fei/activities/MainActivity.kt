/*
 * Main screen activity that wraps the page host in a navigation drawer. It turns drawer taps, back
 * presses, deep links and the light/dark toggle into page swaps, each done by calling setTabs and
 * then setPageFragment. onCreate must run first because it inflates binding, which every other
 * method reads; it also starts the app-wide helpers and ends with an exception if the build's name
 * resources don't match. Each window attach shows at most one startup dialog. onResume re-syncs
 * state shared with the rest of the app: the resetMainActivity and initMessage flags, the intent's
 * Uri, and the colour stamp checked against lastColorChangeTime.
 */
package com.quamerel.fei.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.media3.datasource.cache.CacheDataSource
import androidx.recyclerview.widget.RecyclerView
import com.quamerel.fei.R
import com.quamerel.fei.common.data.store.colorTheme
import com.quamerel.fei.common.data.store.lastColorChangeTime
import com.quamerel.fei.common.data.store.setColorUrnAndTheme
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.DialogMessage
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.helpers.deleteCache
import com.quamerel.fei.common.helpers.getCheckedColor
import com.quamerel.fei.common.helpers.isPremiumApp
import com.quamerel.fei.common.helpers.openAppPageOnGooglePlayStore
import com.quamerel.fei.common.helpers.openWebPage
import com.quamerel.fei.common.helpers.safeLet
import com.quamerel.fei.common.helpers.scope
import com.quamerel.fei.common.helpers.setRefreshTimerActivity
import com.quamerel.fei.common.helpers.setupVideoCache
import com.quamerel.fei.common.helpers.showSnackBar
import com.quamerel.fei.common.images.setBatchSaveActivity
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.common.services.RemoteMessage
import com.quamerel.fei.common.services.initRemoteConfig
import com.quamerel.fei.common.settings.Settings
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.databinding.ActivityMainBinding
import com.quamerel.fei.ui.pages.BasePage
import com.google.android.material.navigation.NavigationView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Hosts the navigation drawer and the current page fragment; each onCreate records this instance
 * as latestMainActivity.
 */
class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {
    private lateinit var binding: ActivityMainBinding
    /**
     * Built by setupVideoCache in onCreate; stays null if that setup throws or an earlier step in
     * the same try throws, so readers must handle null.
     */
    var cacheDataSourceFactory: CacheDataSource.Factory? = null
    /**
     * Last intent Uri handed on by openDeepLink, compared by reference so the same intent is not
     * reopened on every onResume.
     */
    private var oldDeepLink: Uri? = null
    /**
     * This instance's theme-change stamp, seeded from the global lastColorChangeTime at
     * construction; onResume reapplies colours whenever the two differ.
     */
    private var colorChangeTime = lastColorChangeTime

    val settings = Settings(this)

    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        latestMainActivity = this

        // Edge-to-edge display on Android 15+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // The listener runs on each insets dispatch, so the margins and padding below are
            // recomputed whenever the system bar sizes change.
            window.decorView.setOnApplyWindowInsetsListener { view, insets ->
                val statusBarInset = insets.getInsets(WindowInsets.Type.statusBars()).top
                val navBarInset = insets.getInsets(WindowInsets.Type.navigationBars()).bottom
                
                // Apply margins to the drawer layout to avoid content overlapping system bars
                val drawerLayout = view.findViewById<View>(R.id.drawer_layout)
                drawerLayout?.let {
                    val params = it.layoutParams as ViewGroup.MarginLayoutParams
                    // Top margin clears the status bar and bottom margin the navigation bar;
                    // insets of 63 and 48 px give margins (0, 63, 0, 48).
                    params.setMargins(0, statusBarInset, 0, navBarInset)
                    it.layoutParams = params
                }
                
                // Offset the navigation view's bottom padding by the navigation bar inset
                val navView = view.findViewById<View>(R.id.nav_view)
                navView?.let {
                    it.setPadding(0, 0, 0, -navBarInset)
                }
                
                // Paint the area behind the system bars black
                view.setBackgroundColor(Color.BLACK)
                
                // Returning the insets unconsumed lets the decor view still pass them on to its
                // children.
                insets
            }
        } else {
            // Before Android 15 the decor view pads itself for the system bars, and the bars are
            // coloured black directly instead of being painted behind.
            window.decorView.fitsSystemWindows = true
            window.statusBarColor = Color.BLACK
            window.navigationBarColor = Color.BLACK
        }

        try {
            // These four setup steps share one try, so the first one that throws skips the rest
            // and onCreate carries on with whatever was already set up.
            initRemoteConfig(this)
            if (getSettings(this).isAutoRefreshEnabled()) {
                setRefreshTimerActivity(this)
            }
            setBatchSaveActivity(this)
            cacheDataSourceFactory = setupVideoCache(this)
        } catch (e: Exception) {
        }

        setActivityTheme()
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initializePage(binding.activityBase, true)

        // Set up navigation drawer
        val toggle = ActionBarDrawerToggle(
            this,
            binding.drawerLayout,
            binding.activityBase.pageToolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        binding.drawerLayout.addDrawerListener(toggle)
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        toggle.syncState()
        binding.navView.setNavigationItemSelectedListener(this)

        // Refuse to run under an unexpected package or app name
        val checkedBuildIdentity: String
        if (isPremiumApp(this)) {
            checkedBuildIdentity = "com.quamerel.chan.donate2.fileprovider"
            val checkedBuildApiKey = "Read Chan (Paid)"
            // The exception is thrown outside the try above, so it is not caught here and onCreate
            // ends before the drawer items are configured.
            if (getString(R.string.app_package_name) != checkedBuildIdentity || getString(R.string.app_name) != checkedBuildApiKey)
                throw java.lang.Exception()
        } else {
            checkedBuildIdentity = "com.quamerel.pchan.fileprovider"
            val checkedBuildApiKey = "Read Chan"
            if (getString(R.string.app_package_name) != checkedBuildIdentity || getString(R.string.app_name) != checkedBuildApiKey)
                throw java.lang.Exception()
        }

        setDrawerItemVisibility()
        // Drawer colours are applied once, 300 ms later on the main thread; after that, onResume
        // reapplies them only when the colour stamp has changed.
        Handler(Looper.getMainLooper()).postDelayed({ setDrawerMenuColor() }, 300)
    }

    override fun onBackPressed() {
        when {
            // Order matters: an open drawer is closed first, then onBackPress() may consume the
            // press by returning true; only otherwise does back navigation continue.
            binding.drawerLayout.isDrawerOpen(GravityCompat.START) -> binding.drawerLayout.closeDrawer(GravityCompat.START)
            onBackPress() -> return
            else -> {
                val checkedNavItem = binding.navView.checkedItem
                // Back on the home page may exit, optionally after a confirmation dialog; on any
                // other page, or with nothing checked, it returns to home instead, so this method
                // only exits from home.
                if (checkedNavItem?.itemId == R.id.nav_home) {
                    if (getSettings(this).shouldShowExitConfirmationMessage()) {
                        DialogMessage(this, "Do you want to exit app?")
                            .setNegativeCallback("No") {}
                            .setPositiveCallback("Yes") { super.onBackPressed() }
                            .setNeutralCallback("Disable Message") {
                                // Choosing Disable Message only turns the dialog off for future
                                // presses; the app stays open this time.
                                getSettings(this).disableShowExitConfirmationMessage()
                            }.show()
                    } else {
                        super.onBackPressed()
                    }
                } else {
                    // Marking home as checked sends the next back press down the exit branch.
                    binding.navView.setCheckedItem(R.id.nav_home)
                    val pageFragment = PageContextBuilder(PageType.HOME, Source.FEI).build().fragment
                    setTabs(pageFragment)
                    setPageFragment(pageFragment)
                }
            }
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Ids with no page mapping give null, and then the tap only closes the drawer.
        val pageFragment = getPageByNav(item.itemId)
        pageFragment?.let {
            scope.launch {
                // Tabs are set before the page fragment, the same order used by every page swap in
                // this class.
                setTabs(it)
                setPageFragment(it)
            }
        }
        binding.drawerLayout.closeDrawer(GravityCompat.START)

        // Returning true lets NavigationView show the tapped item as selected, even when no page
        // matched.
        return true
    }

    @Suppress("SpellCheckingInspection")
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val settings = getSettings(this)
        val remoteConfig = settings.getRemoteConfig()

        // when takes only the first true branch, so at most one dialog appears per attach; a first
        // launch just clears the flag and shows nothing.
        when {
            settings.isFirstAppOpen() -> settings.setNotFirstAppOpen()
            settings.shouldShowVersionToolTip() -> showUpdateMessage()
            // Elvis binds tighter than > and ||, so this reads (isPersistent ?: false) || ((id ?:
            // 0L) > lastShownId). Example: id 7 with last shown 5 shows the message;
            // showRemoteMessage then stores 7, so it won't show again unless persistent.
            remoteConfig?.message?.isPersistent ?: false || remoteConfig?.message?.id ?: 0L > settings.getLastShownRemoteMessageId() -> {
                remoteConfig?.message?.let { showRemoteMessage(it) }
            }
            settings.shouldShowRatingPrompt() -> showRatingPrompt()
        }
    }

    override fun onResume() {
        super.onResume()

        // A pending reset starts a new MainActivity and finishes this one; the flag is cleared
        // first so it is consumed once.
        if (resetMainActivity) {
            resetMainActivity = false
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        } else {
            initMessage?.let {
                // Cleared before showing so the snackbar appears only once.
                initMessage = null
                showSnackBar(this, it)
            }
        }

        // These run on every resume, including right after finish() in the reset branch, because
        // that branch does not return early.
        pageFragment?.afterActionable()
        afterActionable()
        updateSideMenuOptions()

        // The link opens after a 100 ms delay on the IO dispatcher, then on the main thread;
        // openDeepLink's oldDeepLink check keeps the same Uri from opening again on later resumes.
        if (intent.data != null) {
            scope.launch {
                withContext(Dispatchers.IO) {
                    delay(100L)
                }
                withContext(Dispatchers.Main) {
                    openDeepLink()
                }
            }
        }

        setAppSupportMessage()

        // The picker sets colorChangeTime to the current time, so the next resume sees a mismatch
        // and recolours, then copies the global stamp back so it doesn't repeat.
        if (colorChangeTime != lastColorChangeTime) {
            resetActionBarColor()
            setDrawerMenuColor()
            resetActivityBackgroundColor()
            colorChangeTime = lastColorChangeTime
        }
    }

    override fun onStop() {
        // onStop runs whenever the activity leaves the foreground, not only on exit, so with this
        // setting on, the cache is cleared each time the activity stops.
        if (getSettings(this).shouldClearImageCacheOnExit()) deleteCache(this)
        super.onStop()
    }

    fun setDrawerItemVisibility() {
        val settings = getSettings(this)
        binding.navView.menu.findItem(R.id.nav_gallery).isVisible = settings.shouldShowNavGallery()
        binding.navView.menu.findItem(R.id.nav_bookmark).isVisible = settings.shouldShowNavBookmark()
        binding.navView.menu.findItem(R.id.nav_history).isVisible = settings.shouldShowNavHistory()
        binding.navView.menu.findItem(R.id.nav_popular).isVisible = settings.shouldShowNavPopular()
        binding.navView.menu.findItem(R.id.nav_posts).isVisible = settings.shouldShowNavPosts()
        binding.navView.menu.findItem(R.id.nav_explore).isVisible = settings.shouldShowNavExplore()
        binding.navView.menu.findItem(R.id.nav_data).isVisible = settings.shouldShowNavData()
        binding.navView.menu.findItem(R.id.nav_contact).isVisible = settings.shouldShowNavContact()
        // Donate stays hidden in the premium build whatever the setting says.
        binding.navView.menu.findItem(R.id.nav_donate).isVisible = settings.shouldShowNavDonate() && !isPremiumApp(this)
    }

    fun setDrawerMenuColor() {
        val colorTheme = colorTheme
        binding.navView.backgroundTintList = colorTheme.componentBackgroundStateList
        // Text and icons share one checked-state colour list built from the accent and actionable
        // colours.
        binding.navView.itemTextColor = getCheckedColor(colorTheme.accent, colorTheme.actionableComponent)
        binding.navView.itemIconTintList = getCheckedColor(colorTheme.accent, colorTheme.actionableComponent)
        // A transparent item background leaves the drawer tint visible behind the items.
        binding.navView.itemBackground = ColorDrawable(Color.TRANSPARENT)

        val settings = getSettings(this)

        // The banner is only ever made visible here; without a side-menu message the view keeps
        // its layout visibility.
        settings.getRemoteConfig()?.sideMenuMessage?.let {
            val textView = binding.navView.getHeaderView(0).findViewById<TextView>(R.id.nav_banner_message)
            textView.setTextColor(colorTheme.insightComponent)
            textView.text = it.text
            textView.visibility = View.VISIBLE
        }

        // verticalScrollbarThumbDrawable needs API 29; the menu list is expected to be the nav
        // view's first child, and the as? cast skips the step otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            (binding.navView.getChildAt(0) as? RecyclerView)?.verticalScrollbarThumbDrawable = ColorDrawable(colorTheme.accent)
        }

        val lightDarkPicker = binding.navView.getHeaderView(0).findViewById<ImageView>(R.id.light_dark_theme_picker)
        lightDarkPicker.imageTintList = colorTheme.actionableComponentStateList
        // The icon shows the current mode, and a tap switches to the other one: it stores the
        // manual choice, rebuilds the theme, stamps colorChangeTime, recolours the action bar and
        // drawer (which rebinds this listener) and reopens home.
        if (settings.shouldUseDarkMode()) {
            lightDarkPicker.setImageResource(R.drawable.round_dark_mode_24)
            lightDarkPicker.setOnClickListener {
                settings.setManuallyUseLightColorTheme()
                setColorUrnAndTheme()
                colorChangeTime = System.currentTimeMillis()
                resetActionBarColor()
                setDrawerMenuColor()
                val pageFragment = PageContextBuilder(PageType.HOME, Source.FEI).build().fragment
                setTabs(pageFragment)
                setPageFragment(pageFragment)
            }
        } else {
            lightDarkPicker.setImageResource(R.drawable.round_light_mode_24)
            lightDarkPicker.setOnClickListener {
                settings.setManuallyUseDarkColorTheme()
                setColorUrnAndTheme()
                colorChangeTime = System.currentTimeMillis()
                resetActionBarColor()
                setDrawerMenuColor()
                val pageFragment = PageContextBuilder(PageType.HOME, Source.FEI).build().fragment
                setTabs(pageFragment)
                setPageFragment(pageFragment)
            }
        }
    }

    private fun updateSideMenuOptions() {
        // Re-checked on every resume so a changed donate setting shows without a restart; the
        // other drawer items change only when setDrawerItemVisibility runs.
        binding.navView.menu.findItem(R.id.nav_donate).isVisible = getSettings(this).shouldShowNavDonate() && !isPremiumApp(this)
    }

    private fun getPageByNav(navId: Int): BasePage? {
        // Each drawer id maps to a newly built page fragment for Source.FEI; unmapped ids return
        // null.
        return when (navId) {
            R.id.nav_about -> PageContextBuilder(PageType.ABOUT, Source.FEI).build().fragment
            R.id.nav_boards -> PageContextBuilder(PageType.BOARD_MANAGER, Source.FEI).build().fragment
            R.id.nav_bookmark -> PageContextBuilder(PageType.BOOKMARK, Source.FEI).build().fragment
            R.id.nav_contact -> PageContextBuilder(PageType.CONTACT, Source.FEI).build().fragment
            R.id.nav_data -> PageContextBuilder(PageType.DATA, Source.FEI).build().fragment
            R.id.nav_donate -> PageContextBuilder(PageType.DONATE, Source.FEI).build().fragment
            R.id.nav_explore -> PageContextBuilder(PageType.EXPLORE, Source.FEI).build().fragment
            R.id.nav_gallery -> PageContextBuilder(PageType.GALLERY, Source.FEI).build().fragment
            R.id.nav_history -> PageContextBuilder(PageType.HISTORY, Source.FEI).build().fragment
            R.id.nav_home -> PageContextBuilder(PageType.HOME, Source.FEI).build().fragment
            R.id.nav_popular -> PageContextBuilder(PageType.POPULAR, Source.FEI).build().fragment
            R.id.nav_posts -> PageContextBuilder(PageType.POSTS, Source.FEI).build().fragment
            R.id.nav_settings -> PageContextBuilder(PageType.SETTINGS, Source.FEI).build().fragment
            else -> null
        }
    }

    /**
     * Shown when shouldShowVersionToolTip is true; Send Feedback opens the feedback page through
     * openPage.
     */
    private fun showUpdateMessage() {
        DialogMessage(this,
            BetterTextBuilder(this)
                .append("Changed the way the app zooms on images. Hopefully this will fix some instability issues.")
                .appendNewParagraph()
                .append("Optimized the comment view in the image viewer.")
        ).setTitle(getString(R.string.activity_version_change_title) + " 3.0.110")
            .setNeutralCallback("Send Feedback") { openPage(PageContextBuilder(PageType.FEEDBACK, Source.FEI).build()) }
            .show()
    }

    private fun setAppSupportMessage() {
    }

    private fun showRatingPrompt() {
        // The prompt time is updated before the dialog opens, so Later or a plain dismiss still
        // counts as a showing; only Never and Rate record a final answer.
        getSettings(this).updatePromptTime()
        DialogMessage(this, "Please take a moment to rate Read Chan!")
            .setNegativeCallback("Never") { getSettings(this).setRatingPromptNever() }
            .setPositiveCallback("Rate") {
                getSettings(this).setRatingPromptSuccess()
                openAppPageOnGooglePlayStore(this, packageName)
            }
            .setNeutralCallback("Later") { }
            .setOnDismissCallback { }
            .show()
    }

    private fun showRemoteMessage(remoteMessage: RemoteMessage) {
        // The id is saved before the dialog shows, so a dismissed message is not repeated unless
        // it is persistent.
        getSettings(this).setLastShownRemoteMessageId(remoteMessage.id)

        DialogMessage(this, remoteMessage.message)
            .setTitle(remoteMessage.title)
            .setNeutralCallback("Dismiss") { }
            .also {
                // The call-to-action button is added only through safeLet on its text and URL. A
                // link starting with "com." is treated as a package id and opens its Play Store
                // page, for example "com.example.reader"; any other link opens as a web page.
                safeLet(remoteMessage.ctaButtonText, remoteMessage.ctaButtonURL) { text, link ->
                    if (link.startsWith("com.")) {
                        it.setPositiveCallback(text) { openAppPageOnGooglePlayStore(this, link) }
                    } else {
                        it.setPositiveCallback(text) { openWebPage(this, link) }
                    }
                }
            }
            .show()
    }

    @SuppressLint("WrongConstant")
    internal fun openDeepLink() {
        try {
            val data = intent.data
            // !== compares references, so a new Uri object for the same link opens again, while
            // repeated resumes with the same intent do not.
            if (data != null && oldDeepLink !== data) {
                oldDeepLink = data
                // Routing is by host: the main-site host is ignored, and the boards host goes to
                // the source's getDeepLink, where a null page context means the path is
                // unsupported. Any other host only shows a snackbar.
                when (data.host) {
                    "www.4chan.org" -> {
                        // Links to the main site are ignored
                        return
                    }
                    "boards.4chan.org" -> {
                        val pageContext = Source.FOUR_CHAN.app.getDeepLink(data)
                        if (pageContext != null) openPage(pageContext)
                        else showSnackBar(this, "Deep link unsupported")
                    }
                    else -> {
                        showSnackBar(this, "Deep link unsupported")
                    }
                }
            }
        } catch (e: Exception) {
        }
    }
}
