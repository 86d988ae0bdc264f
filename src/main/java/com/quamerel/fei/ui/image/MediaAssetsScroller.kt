/*
 * A fragment that pages through the media assets of a MediaViewerModel, with one ExoPlayer shared
 * by every page and an optional horizontal thumbnail carousel. setState has to run before the view
 * is built, because setupView reads the model and the carousel flag once, when it builds the
 * adapters and the player. Swiping writes the page index into the model's assetIndex. The
 * assetIndex observer then moves the pager and the carousel to that index, so the model is the
 * single link between the two. The player belongs to the view, while the lifecycle callbacks pause
 * it, release it and reapply the looping setting.
 */
package com.quamerel.fei.ui.image

import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.media3.common.Player
import androidx.media3.common.util.Util
import androidx.media3.datasource.DefaultDataSourceFactory
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.LoadControl
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.activities.getMainActivity
import com.quamerel.fei.common.data.store.colorTheme
import com.quamerel.fei.common.helpers.safeLet
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.databinding.FragmentScrollableImageViewerBinding
import com.quamerel.fei.databinding.FragmentVideoControllerBinding
import com.quamerel.fei.ui.pages.views.BaseViewFragment
import com.quamerel.fei.viewmodel.MediaViewerModel

class MediaAssetsScroller : BaseViewFragment() {
    /**
     * Public so the owner can reach it. It stays null until setupView has run with a model.
     */
    var scrollerAdapter: MediaScrollerAdapter? = null
    private var carouselAdapter: CarouselAdapter? = null
    private var carouselLayoutManager: LinearLayoutManager? = null
    private var model: MediaViewerModel? = null
    private var player: ExoPlayer? = null

    /**
     * Read from settings in setupView. It picks which scroll scrollToCenter uses.
     */
    private var autoScrollCarousel: Boolean = true
    /**
     * Replaced by setState and read only once, in setupView, so changing it later has no effect on
     * a view already built.
     */
    private var useCarousel = true
    private var tempBinding: FragmentScrollableImageViewerBinding? = null
    /**
     * Throws if read before onCreateView. tempBinding is never cleared in this class.
     */
    private val binding get() = tempBinding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        tempBinding = FragmentScrollableImageViewerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupView()
    }

    override fun onResume() {
        super.onResume()

        // The loop setting is read again here because it may have changed while this fragment was
        // paused.
        scrollerAdapter?.focusOnCurrentItem(true)
        baseActivity?.also {
            val settings = getSettings(it)
            player?.repeatMode =
                if (settings.shouldLoopVideo()) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF
        }
    }

    fun setState(activity: BaseActivity, model: MediaViewerModel, useCarousel: Boolean) {
        this.model = model
        // The carousel is shown only when both the caller and the user setting allow it.
        this.useCarousel = useCarousel && getSettings(activity).shouldShowThumbnailCarousel()
    }

    fun updateFocus() {
        scrollerAdapter?.focusOnCurrentItem(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is stopped and released with the fragment itself. setupView also releases any
        // older player when the view is rebuilt.
        player?.let {
            it.pause()
            it.stop()
            it.release()
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses through the player view's reference, which is the same player setupView attached.
        binding.videoPlayer.player?.pause()
    }

    private fun setupView() {
        // The pages are this fragment's children: the manager that holds this fragment is still
        // adding it while the pager fills, and cannot run a second transaction then.
        safeLet(baseActivity, childFragmentManager, model) { activity, fragmentManager, model ->
            val appMainActivity = getMainActivity()
            // Uses the main activity's cached data source factory when there is one. Otherwise it
            // builds a default factory whose user agent comes from the activity's hash code.
            val dataSourceFactory = appMainActivity?.cacheDataSourceFactory
                ?: run {
                    val userAgent = Util.getUserAgent(activity, activity.hashCode().toString())
                    DefaultDataSourceFactory(activity, userAgent)
                }
            // The four values are min buffer 5000 ms, max buffer 20000 ms, 1500 ms buffered before
            // playback starts and 2000 ms before it resumes after a rebuffer.
            val loadControl: LoadControl = DefaultLoadControl.Builder()
                .setBufferDurationsMs(5000, 20000, 1500, 2000)
                .build()
            val player = ExoPlayer.Builder(activity)
                .setLoadControl(loadControl)
                .build()
            autoScrollCarousel = getSettings(activity).shouldSnapCarouselThumbnailToFocus()
            player.repeatMode =
                if (getSettings(activity).shouldLoopVideo()) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF

            // A view built again gets a new player, so the one of the old view is released.
            this.player?.release()
            this.player = player
            binding.apply {
                // The view, the controller and the adapter all get this same player, so every page
                // plays through one shared surface.
                videoPlayer.player = player
                videoPlayerController.player = player
                videoPlayer.alpha = getSettings(activity).getMediaAssetViewerImageAlpha()
                videoPlayer.setBackgroundColor(colorTheme.background)

                // The controller's inner layout is bound separately so that its buttons, progress
                // bar and time labels take the theme colours.
                val controllerBinding =
                    FragmentVideoControllerBinding.bind(videoPlayerController.findViewById(R.id.video_controller_view))
                with(controllerBinding) {
                    root.setBackgroundColor(colorTheme.background)
                    videoControllerOptions.setBackgroundColor(colorTheme.componentBackground)
                    pause.setBackgroundColor(colorTheme.componentBackground)
                    play.setBackgroundColor(colorTheme.componentBackground)
                    enableAudio.setBackgroundColor(colorTheme.componentBackground)
                    disableAudio.setBackgroundColor(colorTheme.componentBackground)
                    noAudio.setBackgroundColor(colorTheme.componentBackground)
                    pause.setColorFilter(colorTheme.actionableComponent)
                    play.setColorFilter(colorTheme.actionableComponent)
                    enableAudio.setColorFilter(colorTheme.actionableComponent)
                    disableAudio.setColorFilter(colorTheme.actionableComponent)
                    noAudio.setColorFilter(colorTheme.insightComponent)
                    exoProgress.setPlayedColor(colorTheme.actionableComponent)
                    exoProgress.setScrubberColor(colorTheme.actionableComponent)
                    exoProgress.setBufferedColor(colorTheme.actionableComponent)
                    exoProgress.setUnplayedColor(colorTheme.insightComponent)
                    exoPosition.setTextColor(colorTheme.insightComponent)
                    exoDuration.setTextColor(colorTheme.insightComponent)
                }
                scrollerAdapter = MediaScrollerAdapter(
                    fragmentManager,
                    activity,
                    model,
                    videoPlayer,
                    videoPlayerController,
                    player,
                    dataSourceFactory
                )
                mediaViewPager.adapter = scrollerAdapter
                // The setting is converted to Int, which setOffscreenPageLimit requires.
                mediaViewPager.offscreenPageLimit = getSettings(activity).getPageOffScreenLimit().toInt()
                if (useCarousel) {
                    carouselLayoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
                    carouselAdapter = CarouselAdapter(activity, model)
                    carousel.layoutManager = carouselLayoutManager
                    carousel.adapter = carouselAdapter
                    // setHorizontalScrollbarThumbDrawable exists only from Android Q (API 29), so
                    // older devices keep the default thumb.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        carousel.setHorizontalScrollbarThumbDrawable(ColorDrawable(colorTheme.accent))
                    }
                    carouselHolder.setBackgroundColor(colorTheme.componentBackground)
                    carouselHolder.visibility = View.VISIBLE
                }
                else {
                    carouselHolder.visibility = View.GONE
                }

                // keep the focus of the pager's current item and the model's asset index in sync with swipes
                this.mediaViewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    // Removes focus from the current item while swiping and restores it once the page has settled
                    override fun onPageScrolled(
                        pos: Int,
                        posOffset: Float,
                        posOffsetPix: Int
                    ) {
                        // An offset strictly between 0 and 1 means a swipe is in progress, and 0
                        // means the page has settled. For example, 0.4 drops focus and 0.0
                        // restores it.
                        if (posOffset > 0f && posOffset < 1f) scrollerAdapter?.removeFocusFromCurrentItem()
                        else if (posOffset == 0f) scrollerAdapter?.focusOnCurrentItem(false)
                    }

                    // We use it to update the model's asset index when swiped to a new index
                    override fun onPageSelected(pos: Int) {
                        val currentIndex = model.assetIndex.value
                        // The model is written only for a real change. When the observer has just
                        // moved the pager to the model's index, pos already equals the index and
                        // nothing is set again.
                        if (currentIndex == null || currentIndex != pos) {
                            model.assetIndex.value = pos

                            // follow the comment of the newly selected asset unless it should be kept
                            if (!model.preserveCommentId) {
                                model.currentAsset?.card?.commentId?.let { model.currentCommentId.value = it }
                            }
                            // preserveCommentId lasts for one selection only. It is cleared on
                            // both branches, whether or not the index changed.
                            model.preserveCommentId = false
                        }
                        else model.preserveCommentId = false
                    }

                    override fun onPageScrollStateChanged(i: Int) {}
                })
            }
        }

        // observe the model's AssetIndex and update the Carousel and ViewPager position accordingly when it changes
        model?.assetIndex?.observe(viewLifecycleOwner) {
            try {
                model?.assetIndex?.value?.also { assetIndex ->
                    // make sure the mediaViewPager is in the correct position
                    if (binding.mediaViewPager.currentItem != assetIndex) binding.mediaViewPager.currentItem =
                        assetIndex
                    scrollToCenter(assetIndex)
                    carouselAdapter?.notifyDataSetChanged()
                }
            } catch (ignored: Exception) { }
        }
        // A new assets list refreshes both adapters, so the pager and the carousel keep the same
        // item count.
        model?.assets?.observe(viewLifecycleOwner) {
            try {
                scrollerAdapter?.notifyDataSetChanged()
                carouselAdapter?.notifyDataSetChanged()
            } catch (ignored: Exception) { }
        }
    }

    private fun scrollToCenter(assetIndex: Int) {
        carouselLayoutManager?.also {
            if (autoScrollCarousel) {
                // In snap mode, the item before the current one is placed at the left edge, so the
                // current thumbnail sits second in view. For example, index 5 puts position 4 at
                // offset 0. Index 0 or an empty list does not scroll at all.
                if (assetIndex - 1 >= 0 && model?.assets?.value?.isNotEmpty() == true) it.scrollToPositionWithOffset(assetIndex - 1, 0)
            }
            else {
                // Without snapping, the list scrolls only as far as needed to bring the item into
                // view.
                it.scrollToPosition(assetIndex)
            }
        }
    }
}
