/*
 * Hosts the five-tab home screen and manages its supporting state: a collapsing app bar over an
 * auto-scrolling banner carousel, session and account-refresh timers, and the routing of activity
 * results to tab fragments. onCreate builds the views, the pager adapter, the banner wiring and
 * the session timer. onResume loads banners and schedules a cooldown-based refresh job, which
 * onPause cancels. onPageSelected restyles the toolbar for each tab. The app-bar offset listener
 * fades a white overlay and pauses or resumes the banner scroller. Several methods index fragments
 * by position, so they rely on the tab order fixed in onCreate.
 */
package widget.midalix.com.widget.activity

import widget.midalix.com.widget.utility.FeatureFlags
import app.session.SessionStore
import app.midalix.ui.HomeFragment
import app.midalix.ui.MarketplaceFragment
import app.midalix.ui.MoreFragment
import app.midalix.ui.NewDeviceInstalledFragment
import app.midalix.ui.ActionFragment
import app.midalix.ui.SessionExpiryTask
import app.midalix.ui.VoucherMarketplaceFragment
import app.midalix.ui.WalletFragment
import app.midalix.ui.BannerViewModel
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.midalix.ui.DecisionDialogFragment
import app.campaign.ResultCallback
import androidx.viewbinding.ViewBindings
import widget.midalix.com.widget.utility.Tracer
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.WindowCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import app.callbacks.BaseActivityCallbacks
import app.callbacks.LiquidTabSelectedListener
import app.callbacks.TabSwitchReceiver
import app.callbacks.VoucherReceiver
import app.resources.ColorRes
import app.resources.LayoutResources
import app.resources.MenuResources
import app.resources.StringResourceIds
import app.resources.ViewIds
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import app.payment.OptionalContext
import app.payment.OtpPresenter
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.midalix.adapter.BannerAutoScroller
import app.midalix.adapter.BannerCarouselAdapter
import app.midalix.adapter.CarouselPageListener
import app.midalix.adapter.HomeTabsPagerAdapter
import app.midalix.adapter.PlaceholderAdapter
import app.midalix.adapter.BannerItem
import widget.midalix.com.widget.model.LPMemberAsc
import widget.midalix.com.widget.model.LPResponseStatus
import widget.midalix.com.widget.utility.AccountRefresher
import widget.midalix.com.widget.utility.DelayedRefreshCoroutine
import widget.midalix.com.widget.utility.PrefsHelper
import widget.midalix.com.widget.utility.RefreshCoroutine
import widget.midalix.com.widget.utility.SharedInstance

/**
 * The activity registers itself as the pager's page listener, the app bar's offset listener and
 * the ResultCallback, so all of these callbacks share the fields below.
 */
class LPLiquidMainActivity : BaseActivityCallbacks(), ViewPager.OnPageChangeListener, ResultCallback, AppBarLayout.OnOffsetChangedListener {

    lateinit var tabLayout: TabLayout

    lateinit var viewPager: ViewPager

    lateinit var tabPagerAdapter: HomeTabsPagerAdapter

    private lateinit var optionsMenu: Menu

    @JvmField var voucherHelper: OtpPresenter? = null

    private lateinit var claimButton: Button

    private lateinit var appBarLayout: AppBarLayout

    private lateinit var whiteOverlay: View

    private lateinit var changiLayout: FrameLayout

    /**
     * True after onOffsetChanged last resumed the banner scroller, and false after it last paused
     * it; each transition therefore runs only once per crossing of the threshold.
     */
    private var isCollapsed: Boolean = false

    /**
     * False only when the app bar is fully collapsed; onPageSelected uses it to restore the first
     * tab's expand state without animation.
     */
    private var appBarNotCollapsed = true

    /**
     * Both receivers are registered in onCreate and unregistered in onDestroy, so their lifetime
     * matches this activity's.
     */
    private val voucherStatusReceiver = TabSwitchReceiver(this)

    private val voucherMoreReceiver = VoucherReceiver(this)

    /**
     * Scheduled once in onCreate and cancelled in onDestroy.
     */
    private lateinit var refreshTimer: Timer

    /**
     * Assigned only in setupBannerCarousel; onBannersLoaded and onOffsetChanged read it, so they
     * must not run before that setup.
     */
    lateinit var bannerSync: BannerAutoScroller
    private val bannerViewModel = BannerViewModel()
    private val bannerAdapter = BannerCarouselAdapter()
    private val pageIndicatorAdapter = PlaceholderAdapter()

    override fun showProgress() {

    }

    override fun hideProgress() {
        // nothing
    }

    /**
     * Routes results by request code to the fragment that started the request; codes handled here
     * return early so super never sees them, except 900.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The fragment is found by its title's position in the adapter, so the deals title must
        // match the one used in onCreate; after forwarding, this code also falls through to super.
        if (requestCode == 900) {
            tabPagerAdapter?.let { adapter ->
                adapter.fragments[adapter.titles.indexOf(getString(StringResourceIds.lp_nav_title_deals))]
                    .onActivityResult(requestCode, resultCode, data)
            }
        }

        if (requestCode == 1004) {
            // Forwards only a successful result carrying a non-empty PATH extra, and only to the
            // first ActionFragment among the attached fragments.
            if (data != null && !TextUtils.isEmpty(data.getStringExtra("PATH")) && resultCode == Activity.RESULT_OK) {
                val requestCodeType = data.getStringExtra("PATH")
                supportFragmentManager.fragments?.let {
                    for (fragment in it) {
                        if (fragment != null && fragment is ActionFragment) {
                            fragment.onActivityResult(requestCode, resultCode, data)
                            break
                        }
                    }
                }
            }
            // Code 1004 is consumed whether or not it was forwarded.
            return
        }

        // The wallet fragment is looked up by title, just as the deals fragment is for code 900.
        if (requestCode == 1000) {
            tabPagerAdapter.let { adapter ->
                adapter.fragments[adapter.titles.indexOf(getString(StringResourceIds.lp_nav_title_wallet))]
                    .onActivityResult(requestCode, resultCode, data)
            }
            return
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResources.lp_activity_main)

        // Publishes this activity through the companion so that other code, such as the session
        // task below, can reach it.
        instance = this

        LocalBroadcastManager.getInstance(this).registerReceiver(
            voucherStatusReceiver,
            IntentFilter("VOUCHER_STATUS")
        )
        LocalBroadcastManager.getInstance(this).registerReceiver(
            voucherMoreReceiver,
            IntentFilter("VOUCHER_MORE")
        )

        tabLayout = findViewById<TabLayout>(ViewIds.tabLayout)
        viewPager = findViewById<ViewPager>(ViewIds.viewpager)
        changiLayout = findViewById<FrameLayout>(ViewIds.changilayout)

        claimButton = findViewById<Button>(ViewIds.button_claim)
        appBarLayout = findViewById<AppBarLayout>(ViewIds.lp_appbar_layout)
        whiteOverlay = findViewById<View>(ViewIds.white_overlay)
        // Tracer.stop runs in finally, so tracing ends even if launching the reward screen throws.
        claimButton.setOnClickListener { v -> 
            Tracer.start(v)
            try {
                openAlipayPlusReward(v)
            } finally {
                Tracer.stop()
            }
        }
        appBarLayout.addOnOffsetChangedListener(this)
        setupBannerCarousel()

        SessionStore.getSession()
        // The tab order set here (0 home, 1 wallet, 2 action, 3 deals, 4 more) is what
        // onPageSelected and onSuccess rely on when they index or cast fragments by position.
        if (!this::tabPagerAdapter.isInitialized) {
            SharedInstance.getInstance()
            tabPagerAdapter = HomeTabsPagerAdapter(supportFragmentManager, this).apply {
                add(HomeFragment(), getString(StringResourceIds.lp_nav_title_overview))
                add(WalletFragment(), getString(StringResourceIds.lp_nav_title_wallet))
                add(ActionFragment(), getString(StringResourceIds.lp_nav_title_sp))
                // Both branches use the deals title, so title lookups for code 900 work with
                // either fragment.
                if (FeatureFlags.isEnabled()) {
                    add(MarketplaceFragment(), getString(StringResourceIds.lp_nav_title_deals))
                } else {
                    add(
                        VoucherMarketplaceFragment(),
                        getString(StringResourceIds.lp_nav_title_deals)
                    )
                }
                add(MoreFragment(), getString(StringResourceIds.lp_nav_title_more))
            }
        }

        // Keeps all five pages alive, so the fragments indexed elsewhere stay attached when they
        // are not visible.
        viewPager.offscreenPageLimit = tabPagerAdapter.fragments.size
        viewPager.adapter = tabPagerAdapter
        viewPager.addOnPageChangeListener(this)

        tabLayout.setupWithViewPager(viewPager)
        tabLayout.addOnTabSelectedListener(LiquidTabSelectedListener(this))

        // The titles and icon selectors are read by tab index, so each list must have at least as
        // many entries as there are tabs.
        for (i in 0 until tabLayout.tabCount) {

            val tab = tabLayout.getTabAt(i)!!
            val customView =
                LayoutInflater.from(tabPagerAdapter.context).inflate(LayoutResources.lp_custom_tab, null)
            (customView.findViewById<View>(ViewIds.lp_nav_title) as TextView).text =
                tabPagerAdapter.titles[i]
            (customView.findViewById<View>(ViewIds.lp_nav_icon) as ImageView).setImageResource(
                tabPagerAdapter.tabIconSelectors[i]
            )
            tab.customView = customView
        }

        setupToolbar(false)
        val timerTask = SessionExpiryTask(instance, this)
        refreshTimer = Timer()
        // 20 * 1000 * 45 = 900,000 ms, so the session task runs once, 15 minutes after creation.
        refreshTimer.schedule(timerTask, 20 * 1000 * 45)
        voucherHelper = OtpPresenter(this, OptionalContext(this))

        // The new-device sheet is shown once, and the flag is cleared right away so it does not
        // show again on the next launch.
        if (PrefsHelper.getAccountStore(this).getBoolean("lp_is_new_device_installed", false)) {
            NewDeviceInstalledFragment().show(supportFragmentManager, null)
            PrefsHelper.saveNewDeviceInstalled(this, false)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(MenuResources.lp_menu_close_white, menu)
        optionsMenu = menu
        // a tab restored before the menu existed gets the close view its selection sets
        if (viewPager.currentItem != 0) menu.findItem(ViewIds.menu_close).setActionView(LayoutResources.lp_action_close_layout)
        return true
    }

    /**
     * Restores the tab saved under "POSITION" by onSaveInstanceState.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        viewPager.currentItem = savedInstanceState.getInt("POSITION")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("POSITION", tabLayout.selectedTabPosition)
    }

    /**
     * Set for 100 ms after each call to selectPageDelayed, and cleared by the posted runnable.
     */
    private var tabSwitchPending = false

    private val tabSwitchHandler = Handler()

    /**
     * Every call blocks further calls for 100 ms, even one that does not switch. Example: tabId 3
     * switches nothing, yet a call with tabId 1 made 50 ms later is dropped.
     */
    fun selectPageDelayed(tabId: Int, page: Int) {
        // Ignore the request while a tab switch is still pending.
        if (tabSwitchPending) {
            return
        }

        // A switch happens only for tabId 1 or 2, and only while cooldown info is stored.
        val switchTab = (tabId == 1 || tabId == 2) && PrefsHelper.loadCoolDownInfo(this) != null
        tabSwitchPending = true

        // The page change is deferred by 100 ms and made without animation; the sheet below is
        // added at once.
        tabSwitchHandler.postDelayed({
            tabSwitchPending = false

            if (switchTab) {
                viewPager.setCurrentItem(page, false)
            }
        }, 100)

        // commitAllowingStateLoss lets the sheet be added even after the state has been saved, at
        // the cost of losing it if the state is restored.
        if (switchTab) {
            supportFragmentManager.beginTransaction().add(NewDeviceInstalledFragment(), null).commitAllowingStateLoss()
        }
    }

    /**
     * Starts the reward screen with a fixed URL passed in the "url" extra; the view argument is
     * not used.
     */
    fun openAlipayPlusReward(view: View) {
        val url = "https://render-intl.alipay.com/p/yuyan/180020010001259985/destination.html"
        val intent = (Intent(this, LPAlipayPlusRewardActivity::class.java))
        intent.putExtra("url", url)
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        // Banners reload on every resume, not just on creation.
        loadBanners()

        // With no stored cooldown, any running refresh job is cancelled and cleared, and onResume
        // returns from inside let.
        val coolDownInfo = PrefsHelper.loadCoolDownInfo(this@LPLiquidMainActivity) ?: let {
            AccountRefresher.refreshJob?.cancel()
            AccountRefresher.refreshJob = null
            return
        }

        // The expiry is parsed as a local timestamp with no offset, in a fixed time zone; a null
        // or unparsable value schedules nothing and leaves any earlier job running.
        coolDownInfo.expiryDate?.let { expiry ->
            val expiryDate: Date? = try {
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).apply {
                    timeZone = TimeZone.getTimeZone("Asia/Singapore")
                }
                sdf.parse(expiry)
            } catch (e: ParseException) {
                e.printStackTrace()
                null
            } catch (e: NullPointerException) {
                e.printStackTrace()
                null
            }
            expiryDate?.let {
                // Example: an expiry 10 minutes ahead gives 600,000 ms, so a delayed refresh fires
                // after that time; an expiry already past gives zero or less, which refreshes
                // immediately.
                val expiryInMillis = expiryDate.time - Date().time
                // The previous job is cancelled before being replaced, so at most one job started
                // here stays referenced.
                AccountRefresher.refreshJob?.cancel()
                AccountRefresher.refreshJob = if (expiryInMillis > 0) {
                    CoroutineScope(Dispatchers.IO).launch {
                        DelayedRefreshCoroutine(expiryInMillis, this@LPLiquidMainActivity).run()
                    }
                } else {
                    CoroutineScope(Dispatchers.IO).launch {
                        RefreshCoroutine(this@LPLiquidMainActivity).run()
                    }
                }
            }
        }

    }

    /**
     * A failed load still updates the indicator, so its visibility follows whatever the adapter
     * already holds.
     */
    private fun loadBanners() {
        bannerViewModel.loadBanners(
            onSuccess = ::onBannersLoaded,
            onError = { _ ->
                updateBannerIndicator()
            }
        )
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun onBannersLoaded(banners: List<BannerItem>) {
        // Both adapters get the same list, so each indicator dot lines up with one carousel page.
        bannerAdapter.submitList(banners)
        pageIndicatorAdapter.submitList(banners)
        updateBannerIndicator()
        // The scroller is resumed after new data arrives, even if onOffsetChanged had paused it.
        bannerSync.resume()
    }

    /**
     * Requires three child views of the carousel container; if any is missing, it throws a
     * NullPointerException naming the first missing id, checked in the order carousel, indicator,
     * indicator pager.
     */
    private fun setupBannerCarousel() {
        val carouselContainer = findViewById<View>(ViewIds.banner_carousel)
        val carouselViewPager = ViewBindings.findChildViewById<View>(carouselContainer, ViewIds.cover_carousel) as ViewPager2?
        val pageIndicator = ViewBindings.findChildViewById<View>(carouselContainer, ViewIds.page_indicator) as TabLayout?
        val pageIndicatorViewPager = ViewBindings.findChildViewById<View>(carouselContainer, ViewIds.page_indicator_viewpager) as ViewPager2?

        carouselViewPager?.let { carousel ->
            pageIndicator?.let { indicator ->
                pageIndicatorViewPager?.let { indicatorViewPager ->
                    val mView = carouselContainer as FrameLayout
                    carousel.adapter = bannerAdapter
                    indicatorViewPager.adapter = pageIndicatorAdapter
                    // The empty configure lambda leaves each tab blank, so the TabLayout shows one
                    // plain dot per page of the indicator pager.
                    val indicatorMediator = TabLayoutMediator(indicator, indicatorViewPager) { tab, position -> }
                    indicatorMediator.attach()
                    // The scroller drives the carousel and keeps the indicator pager, which it
                    // receives as fakeViewPager, moving with it.
                    bannerSync = BannerAutoScroller(
                        viewPager = carousel,
                        adapter = bannerAdapter,
                        fakeViewPager = indicatorViewPager,
                    )
                    // Page changes on the carousel are reported to the scroller.
                    carousel.registerOnPageChangeCallback(CarouselPageListener(bannerSync))
                    updateBannerIndicator()
                    return
                }
            }
        }
        val missingId = when {
            carouselViewPager == null -> ViewIds.cover_carousel
            pageIndicator == null -> ViewIds.page_indicator
            else -> ViewIds.page_indicator_viewpager
        }
        val name = carouselContainer!!.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $name")
    }

    /**
     * Looks up the same three views as setupBannerCarousel and fails in the same way when one is
     * missing.
     */
    private fun updateBannerIndicator()  {
        val carouselContainer = findViewById<View>(ViewIds.banner_carousel)
        val carouselViewPager = ViewBindings.findChildViewById<View>(carouselContainer, ViewIds.cover_carousel) as ViewPager2?
        val pageIndicator = ViewBindings.findChildViewById<View>(carouselContainer, ViewIds.page_indicator) as TabLayout?
        val pageIndicatorViewPager = ViewBindings.findChildViewById<View>(carouselContainer, ViewIds.page_indicator_viewpager) as ViewPager2?

        carouselViewPager?.let { carousel ->
            pageIndicator?.let { indicator ->
                pageIndicatorViewPager?.let { indicatorViewPager ->
                    val mView = carouselContainer as FrameLayout
                    // ViewPager2 holds its pages in an inner RecyclerView at child 0, so the type
                    // check guards the overscroll change.
                    val recyclerView = carousel.getChildAt(0)

                     // With zero or one banner, the dots are hidden and the overscroll glow is
                     // turned off; with two or more banners, both are on.
                     if (bannerAdapter.itemCount <= 1) {
                         indicator.visibility = View.GONE
                         if (recyclerView is RecyclerView) recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
                     } else {
                         indicator.visibility = View.VISIBLE
                         if (recyclerView is RecyclerView) recyclerView.overScrollMode = View.OVER_SCROLL_ALWAYS
                     }

                    return
                }
            }
        }
        val missingId = when {
            carouselViewPager == null -> ViewIds.cover_carousel
            pageIndicator == null -> ViewIds.page_indicator
            else -> ViewIds.page_indicator_viewpager
        }
        val name = carouselContainer!!.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $name")

    }

    override fun getTitleResId(): Int {
        return -1
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // NO OP
    }

    /**
     * Only position 0 keeps the offset listener and a transparent toolbar; every other tab removes
     * the listener and forces the app bar expanded, so scrolling there neither fades the overlay
     * nor pauses the banners.
     */
    override fun onPageSelected(position: Int) {
        Tracer.start(position)
        try {
            when (position) {
                0 -> {
                    toolbarTitle.text = ""
                    toolbar.setBackgroundColor(Color.TRANSPARENT)
                    changiLayout.visibility = View.VISIBLE
                    // The menu may not exist yet; onCreateOptionsMenu sets the same close view
                    // later in that case.
                    if (this::optionsMenu.isInitialized) optionsMenu.findItem(ViewIds.menu_close).setActionView(LayoutResources.lp_action_close_white_layout)
                    SharedInstance.getInstance()
                    appBarLayout.addOnOffsetChangedListener(this)
                    // Restores the first tab's collapsed or expanded state, as recorded by
                    // onOffsetChanged before the listener was removed.
                    appBarLayout.setExpanded(appBarNotCollapsed, false)
                }
                1 -> {
                    WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars =
                        true
                    if (FeatureFlags.isEnabled()) {
                        // The cast relies on position 1 being the WalletFragment added in
                        // onCreate.
                        val f = tabPagerAdapter.fragments[1] as WalletFragment
                        if (f.selectedTab == 0) {
                            SharedInstance.getInstance()
                        } else if (f.selectedTab == 1) {
                            SharedInstance.getInstance()
                        }
                    }
                    toolbarTitle.setText(StringResourceIds.lp_nav_title_wallet)
                    toolbar.setBackgroundColor(resources.getColor(ColorRes.lp_white))
                    changiLayout.visibility = View.GONE
                    if (this::optionsMenu.isInitialized) optionsMenu.findItem(ViewIds.menu_close)
                        .setActionView(LayoutResources.lp_action_close_layout)
                    appBarLayout.removeOnOffsetChangedListener(this)
                    appBarLayout.setExpanded(true, false)
                }

                2 -> {
                    WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars =
                        true
                    SharedInstance.getInstance()
                    toolbarTitle.setText(StringResourceIds.lp_nav_title_sp)
                    toolbar.setBackgroundColor(resources.getColor(ColorRes.lp_white))
                    changiLayout.visibility = View.GONE
                    if (this::optionsMenu.isInitialized) optionsMenu.findItem(ViewIds.menu_close)
                        .setActionView(LayoutResources.lp_action_close_layout)
                    appBarLayout.removeOnOffsetChangedListener(this)
                    appBarLayout.setExpanded(true, false)
                }

                3 -> {
                    toolbarTitle.setText(StringResourceIds.lp_nav_title_deals)
                    SharedInstance.getInstance()
                    toolbar.setBackgroundColor(resources.getColor(ColorRes.lp_white))
                    changiLayout.visibility = View.GONE
                    if (this::optionsMenu.isInitialized) optionsMenu.findItem(ViewIds.menu_close).setActionView(LayoutResources.lp_action_close_layout)
                    appBarLayout.removeOnOffsetChangedListener(this)
                    appBarLayout.setExpanded(true, false)
                    WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars =
                        true
                }
                4 -> {
                    toolbarTitle.setText(StringResourceIds.lp_nav_title_more)
                    SharedInstance.getInstance()
                    toolbar.setBackgroundColor(
                        resources.getColor(
                            ColorRes.lp_white
                        )
                    )
                    changiLayout.visibility = View.GONE
                    if (this::optionsMenu.isInitialized) optionsMenu.findItem(ViewIds.menu_close)
                        .setActionView(LayoutResources.lp_action_close_layout)
                    appBarLayout.removeOnOffsetChangedListener(this)
                    appBarLayout.setExpanded(true, false)
                    WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars =
                        true
                }
                else -> {
                }
            }
        } finally {
            Tracer.stop()
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
        // NO OP
    }

    /**
     * Only an LPResponseStatus result is acted on; any other type is ignored.
     */
    override fun onSuccess(result: Any) {

        if (result is LPResponseStatus) {
            result.toString()

            val lpResponseStatus = result as LPResponseStatus
            // The profile and the member status are both saved before any fragment is refreshed.
            PrefsHelper.saveUserProfile(
                applicationContext,
                lpResponseStatus
            )
            PrefsHelper.saveMemberAscStatus(
                applicationContext,
                LPMemberAsc(
                    lpResponseStatus.ascMemberStatus,
                    lpResponseStatus.ascTierCode
                )
            )
            // Position 0 is the home fragment, so this check passes with the order set in
            // onCreate.
            val fragment = tabPagerAdapter.fragments[0]
            if (fragment is HomeFragment) {
                if (FeatureFlags.isEnabled() && lpResponseStatus.cag_lucky_draw_info != null && lpResponseStatus.cag_lucky_draw_info != null) {
                    fragment.sortHomeDataLuckyDraw(
                        ArrayList(
                            listOf(
                                lpResponseStatus)))
                }
            }
            // Position 4 is cast to MoreFragment; the cast throws if the tab order changes.
            tabPagerAdapter?.fragments[4].let { fragment ->
                (fragment as MoreFragment).also { more ->
                    more.buildSettingsItems()
                    // Rebuilds the settings list and rebinds it, but only when the fragment
                    // already has an adapter.
                    more.adapter?.let { adapter ->
                        adapter.items = more.settingsItems
                        adapter.notifyDataSetChanged()
                    }
                }
            }
            // The sign-up dialog is offered at most once per activity instance, on the first
            // successful result after a completed sign-up.
            if (!hasHandledSignUp) {
                intent.getBooleanExtra("from_sign_up_completed", false).also {
                    if (it) {
                        this.showSingpassDialog()
                    }
                }
                hasHandledSignUp = true
            }
        }
    }

    override fun onFailure(msg: String, code: Long) {
    }

    /**
     * Not saved in the instance state, so a recreated activity starts again with false.
     */
    private var hasHandledSignUp = false

    private fun showSingpassDialog() {
        val dialog = DecisionDialogFragment()
        // The dialog's result is passed on as a nullable Boolean; only an explicit true opens the
        // linking screen.
        dialog.resultConsumer = { isSuccess -> launchLinkEMoney(isSuccess) }
        dialog.show(supportFragmentManager, "singpassStart")
    }

    private fun launchLinkEMoney(isSuccess: Boolean?) {
        if (isSuccess == true) LPLinkEMoneyActivity.openLinkEMoney(this)
    }

    /**
     * The offset i ranges from 0 when expanded to minus totalScrollRange when fully collapsed.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout, i: Int) {
        val toolbarAlphaThreshold = 0.8f

        val totalScrollRange = appBarLayout.getTotalScrollRange().toFloat()
        // Example: with a range of 400, an offset of -400 gives 0, so the flag becomes false; any
        // other offset keeps it true.
        appBarNotCollapsed = (Math.abs(i).toFloat()) - totalScrollRange != 0f
        // If the range is 0 and the offset is 0, this is 0/0 = NaN, which fails the comparison
        // below and takes the else branch.
        val scrollFraction = Math.abs(i).toFloat() / totalScrollRange


        if (scrollFraction > toolbarAlphaThreshold) {
            // Maps the last 20% of the scroll onto alpha 0 to 1. Example: a fraction of 0.9 gives
            // (0.9 - 0.8) / 0.2 = 0.5.
            val toolbarFraction = ((scrollFraction - toolbarAlphaThreshold) / (1.0f - toolbarAlphaThreshold))
            whiteOverlay.alpha = toolbarFraction
            val windowInsetsController =
                WindowCompat.getInsetsController(window, window.decorView);
            windowInsetsController.isAppearanceLightStatusBars = true // Use dark icons on light background
            // Past the threshold, auto-scroll stops and its handler is cleared once; the flag
            // blocks repeat work on later offsets.
            if (isCollapsed) {
                isCollapsed = false
                bannerSync.isPaused = true
                bannerSync.handler?.removeCallbacksAndMessages(null)
                bannerSync.handler = null
            }
        } else {
            val windowInsetsController =
                WindowCompat.getInsetsController(window, window.decorView);
            windowInsetsController.isAppearanceLightStatusBars = false
            whiteOverlay.alpha = 0f
            // Below the threshold, the overlay is cleared, the status bar icons turn light, and
            // auto-scroll resumes once.
            if (isCollapsed == false) {
                isCollapsed = true
                bannerSync.isPaused = false
                bannerSync.resume()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the session task scheduled in onCreate if it has not run yet.
        refreshTimer!!.cancel()

        LocalBroadcastManager.getInstance(this).unregisterReceiver(voucherStatusReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(voucherMoreReceiver)

        // Drops the presenter's references to its view and context holder once the activity is
        // gone.
        voucherHelper?.let {
            it.view = null
            it.contextHolder = null
        }
    }

    /**
     * Pairs with onResume: the refresh job runs only while the activity is in the foreground.
     */
    override fun onPause() {
        super.onPause()
        AccountRefresher.refreshJob?.cancel()
        AccountRefresher.refreshJob = null
    }

    companion object {

        /**
         * Holds the most recently created instance; reading it before any onCreate throws, because
         * it is lateinit.
         */
        lateinit var instance: LPLiquidMainActivity

        /**
         * With CLEAR_TOP, an existing instance in the task is brought back and the activities
         * above it are cleared; the calling activity then finishes itself.
         */
        @JvmStatic
        fun restartInMainTask(activity: FragmentActivity) {
            val intent = Intent(activity, LPLiquidMainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity.startActivity(intent)
            activity.finish()
        }

    }

}
