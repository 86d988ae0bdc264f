/*
 * Pages a list of media assets as fragments and drives one shared ExoPlayer, player view and
 * controller overlay for whichever page holds focus. The view model's asset list and current index
 * decide the page count and the focused page, and live fragments are cached by position. When
 * focus lands on a page whose asset is ready, a GIF is started or a video source is loaded into
 * the shared player, with play and volume taken from stored settings, while other pages are paused
 * and show their placeholder. A player listener reveals the video on its first ready state,
 * mirrors play state into the overlay buttons and hides the audio toggles when the source has no
 * audio track.
 */
package com.quamerel.fei.ui.image

import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.ui.PlayerControlView
import androidx.media3.ui.PlayerView
import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.store.getColorTheme
import com.quamerel.fei.common.helpers.showSnackBar
import com.quamerel.fei.common.records.MediaAsset
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.databinding.FragmentVideoControllerBinding
import com.quamerel.fei.viewmodel.MediaViewerModel
import kotlin.math.max

/**
 * The player passed in is attached to both views, and init adds a listener to it, so each adapter
 * instance adds one more listener to that player.
 */
class MediaScrollerAdapter(
    fm: FragmentManager,
    private val activity: BaseActivity,
    private val model: MediaViewerModel,
    private val videoPlayerView: PlayerView,
    private val videoPlayerControlView: PlayerControlView,
    private val player: ExoPlayer,
    private val dataSourceFactory: DataSource.Factory
) : FragmentStatePagerAdapter(fm) {

    /**
     * The controller layout is looked up inside the control view; every play, pause and audio
     * button toggled below comes from this binding.
     */
    private val videoControllerBinding: FragmentVideoControllerBinding =
        FragmentVideoControllerBinding.bind(videoPlayerControlView.findViewById(R.id.video_controller_view))

    /**
     * Holds live fragments by page position. getItem fills it and destroyItem removes entries, and
     * the focus methods reach only the pages present here.
     */
    private val fragments: HashMap<Int, MediaAssetViewer> = hashMapOf()
    /**
     * Position whose video source is currently in the player, or null when the next focus on a
     * video must load a source.
     */
    private var loadedIndex: Int? = null

    /**
     * Set by the track listener; the audio toggle buttons ignore clicks while this is false.
     */
    private var isAudioPresent = false
    /**
     * Replaced on each new video load, so only the handler of the latest source runs.
     */
    private var onVideoReadyCallback: (() -> Unit)? = null

    init {
        videoPlayerView.player = player
        videoPlayerControlView.player = player
        setupOverlay(player)
    }

    /**
     * With no asset list yet, the pager shows zero pages.
     */
    override fun getCount(): Int = model.assets.value?.size ?: 0

    /**
     * A new fragment is given the model and position before it is stored, so get(position) finds
     * it afterwards.
     */
    override fun getItem(position: Int): Fragment {
        return fragments[position] ?: MediaAssetViewer().also { fragment ->
            fragment.setState(model, position)
            fragments[position] = fragment
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        super.destroyItem(container, position, `object`)
        fragments.remove(position)
    }

    override fun notifyDataSetChanged() {
        // A new asset list may hold another video at the loaded index, so the next focus reloads.
        loadedIndex = null
        super.notifyDataSetChanged()
    }

    fun get(index: Int): MediaAssetViewer? = fragments[index]

    fun getAll(): List<MediaAssetViewer> = fragments.map { it.value }

    fun focusOnCurrentItem(forcePause: Boolean) {
        model.assetIndex.value?.let { index ->
            fragments.filter { index != it.key }.forEach { removeFocus(index, it.value) }
            fragments.filter { index == it.key }.forEach { focus(index, it.value, forcePause) }
        }
    }

    fun removeFocusFromCurrentItem() {
        model.assetIndex.value?.let { index ->
            fragments.filter { index == it.key }.forEach { removeFocus(index, it.value) }
        }
    }

    /**
     * Returning POSITION_NONE makes the pager treat every page as changed after
     * notifyDataSetChanged, so all pages are rebuilt.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    /**
     * The index check inside the callback drops a late ready event when the user has moved to
     * another page before this asset finished loading.
     */
    private fun focus(index: Int, fragment: MediaAssetViewer, forcePause: Boolean) {
        if (fragment.isAssetReady()) {
            focusOnReadyAsset(index, fragment, forcePause, model.assets.value?.getOrNull(index))
        } else {
            fragment.setOnAssetReadyCallback {
                if (index == model.assetIndex.value) {
                    focusOnReadyAsset(index, fragment, forcePause, model.assets.value?.getOrNull(index))
                }
            }
        }
    }

    /**
     * Chooses by what the page's handler holds: a GIF is started, a video is loaded or resumed in
     * the shared player, and anything else hides the controller and pauses. Nothing happens when
     * the handler is null.
     */
    private fun focusOnReadyAsset(index: Int, fragment: MediaAssetViewer, forcePause: Boolean, asset: MediaAsset?) {
        fragment.content.handler?.let { assetHandler ->

            val videoAsset = assetHandler.videoAsset
            val gifDrawable = assetHandler.gifDrawable
            val gifView = assetHandler.gifView

            if (gifDrawable != null && gifView != null) {
                assetHandler.startGif()
            } else if (videoAsset != null) {

                // This branch loads a source when none is loaded or another page's source is; the
                // else branch resumes the same source without reloading it.
                if (loadedIndex == null || loadedIndex!! != index) {

                    // Pausing first stops the previous page's video while the new source prepares.
                    player.pause()

                    val videoSource: ProgressiveMediaSource?

                    val uri = videoAsset.card?.source?.app?.getImageUrl(activity, videoAsset.card)

                    if (uri != null) {

                        fragment.content.videoProgressBar?.apply {
                            visibility = View.VISIBLE
                        }

                        val mediaItem = MediaItem.fromUri(uri)
                        videoSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
                    } else {
                        // With neither URL nor uri, this returns with the player already paused
                        // and loadedIndex unchanged.
                        val videoAssetUri = videoAsset.uri?: return

                        // A local uri is read through a new DefaultDataSource factory on the
                        // activity instead of dataSourceFactory.
                        videoSource = ProgressiveMediaSource.Factory(DefaultDataSource.Factory(activity)).createMediaSource(
                            MediaItem.fromUri(videoAssetUri)
                        )
                    }

                    // setMediaSource replaces the previous source, and prepare starts loading; the
                    // STATE_READY that follows invokes onVideoReadyCallback.
                    player.setMediaSource(videoSource)
                    player.prepare()

                    videoPlayerControlView.visibility = getVideoControllerVisibility()

                    // With a null asset, neither the play setting nor the volume setting is
                    // applied to the new source. A forced pause keeps it paused.
                    if (asset != null) {
                        if (!forcePause) playOrPauseVideo(asset)
                        turnOnOrOffVolume()
                    }

                    // Only the first ready state after loading this source reveals the video.
                    var initVideoLoad = true
                    // The listener calls this on every STATE_READY, including after seeks, which
                    // is why the flag is needed. Play is applied again here so the stored setting
                    // holds once the source is ready.
                    onVideoReadyCallback = {

                        if (initVideoLoad) {
                            initVideoLoad = false

                            // loadedIndex is set further down, before the player can report
                            // ready, so this matches unless another index has since loaded its own
                            // source.
                            if (loadedIndex == index) {

                                if (!forcePause) {
                                    if (asset != null) {
                                        playOrPauseVideo(asset)
                                    }
                                }

                                fragment.content.videoView?.setBackgroundColor(Color.TRANSPARENT)
                                fragment.content.videoViewImage?.visibility = View.GONE
                                fragment.content.videoProgressBar?.visibility = View.GONE
                            }
                        }
                    }

                    // Recording the index means a later focus on this same page takes the resume
                    // branch and reuses the prepared source.
                    loadedIndex = index
                } else {
                    fragment.isAssetReady()

                    if (!forcePause && asset != null) {
                        playOrPauseVideo(asset)
                    }

                    // The source is already prepared, so the view is shown and the placeholder
                    // image hidden at once, without waiting for a ready event.
                    videoPlayerView.visibility = View.VISIBLE
                    videoPlayerControlView.visibility = getVideoControllerVisibility()

                    fragment.content.videoView?.setBackgroundColor(Color.TRANSPARENT)
                    fragment.content.videoViewImage?.visibility = View.GONE
                }

                // The tap handlers are attached in both the load and the resume paths.
                onVideoOverlayClick(fragment)
            } else {

                videoPlayerControlView.visibility = View.GONE
                player.pause()

                // An empty callback replaces any video tap handler left on this fragment.
                fragment.setOnViewClickCallback { }
            }
        }
    }

    /**
     * Settings are read on each call, so a controller toggle made by a single tap applies to the
     * next focus.
     */
    private fun getVideoControllerVisibility(): Int {
        val settings = getSettings(activity)

        return if (settings.shouldShowVideoControllerWhenReady()) View.VISIBLE else View.GONE
    }

    /**
     * Example: at 2000 ms a left double tap seeks to max(-1000, 0) = 0 and a right double tap to
     * 4000. A single tap toggles the controller and stores that choice, so later videos open with
     * the controller in the same state.
     */
    private fun onVideoOverlayClick(fragment: MediaAssetViewer) {
        fragment.setOnViewClickCallback {
            when (it) {
                VideoControllerInteraction.DOUBLE_TAP_LEFT -> {
                    videoPlayerControlView.player?.seekTo(max((player.currentPosition - 3000), 0L))
                }
                VideoControllerInteraction.DOUBLE_TAP_RIGHT -> {
                    videoPlayerControlView.player?.seekTo(player.currentPosition + 2000)
                }
                VideoControllerInteraction.SINGLE_TAP -> {

                    if (videoPlayerControlView.visibility == View.VISIBLE) {
                        videoPlayerControlView.visibility = View.GONE
                        getSettings(activity).setShowVideoControllerWhenReadyOff()
                    } else {
                        videoPlayerControlView.visibility = View.VISIBLE
                        getSettings(activity).setShowVideoControllerWhenReadyOn()

                        if (player.isPlaying) {
                            player.pause()
                            player.play()
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * The buttons are set directly here, and onIsPlayingChanged also updates them once the
     * player's playing state actually changes.
     */
    private fun playOrPauseVideo(asset: MediaAsset) {
        if (getSettings(activity).shouldPlayVideoWhenReady()) {
            videoControllerBinding.play.visibility = View.GONE
            videoControllerBinding.pause.visibility = View.VISIBLE
            player.play()
        } else {
            videoControllerBinding.play.visibility = View.VISIBLE
            videoControllerBinding.pause.visibility = View.GONE
            player.pause()
        }
    }

    /**
     * Muting sets the player volume to 0 rather than disabling the track; unmuting restores the
     * stored video volume.
     */
    private fun turnOnOrOffVolume() {
        val settings = getSettings(activity)
        Log.d("XXXXX", "VOLUME 1")

        if (getSettings(activity).shouldPlayVideoAudioWhenReady()) {
            player.volume = settings.getVideoVolume()
            videoControllerBinding.enableAudio.visibility = View.GONE
            videoControllerBinding.disableAudio.visibility = View.VISIBLE
        } else {
            player.volume = 0f
            videoControllerBinding.enableAudio.visibility = View.VISIBLE
            videoControllerBinding.disableAudio.visibility = View.GONE
        }
    }

    /**
     * Restores the page's placeholder background and image, hides the controller, pauses the
     * shared player and pauses a GIF. Nothing happens when the handler is null.
     */
    private fun removeFocus(index: Int, fragment: MediaAssetViewer) {

        fragment.content.handler?.let { assetHandler ->
            fragment.content.videoView?.setBackgroundColor(getColorTheme().background)
            fragment.content.videoViewImage?.visibility = View.VISIBLE
            videoPlayerControlView.visibility = View.GONE
            player.pause()

            val gifDrawable = assetHandler.gifDrawable
            val gifView = assetHandler.gifView

            if (gifDrawable != null && gifView != null) {
                assetHandler.pauseGif()
            }
        }
    }

    /**
     * The initial overlay shows pause and the no-audio marker, with both audio toggles hidden
     * until the track listener finds audio.
     */
    private fun setupOverlay(player: ExoPlayer) {

        videoControllerBinding.videoControllerView.setBackgroundColor(Color.TRANSPARENT)

        videoControllerBinding.play.visibility = View.GONE
        videoControllerBinding.pause.visibility = View.VISIBLE
        videoControllerBinding.enableAudio.visibility = View.GONE
        videoControllerBinding.disableAudio.visibility = View.GONE
        videoControllerBinding.noAudio.visibility = View.VISIBLE

        videoControllerBinding.enableAudio.setOnClickListener {

            Log.d("XXXXX", "VOLUME 2")
            val settings = getSettings(activity)

            // Clicks on a silent video change neither the volume nor the stored preference.
            if (!isAudioPresent) {return@setOnClickListener }

            player.volume = settings.getVideoVolume()
            videoControllerBinding.enableAudio.visibility = View.GONE
            videoControllerBinding.disableAudio.visibility = View.VISIBLE

            settings.setShouldPlayVideoAudioWhenReadyOn()
        }

        videoControllerBinding.disableAudio.setOnClickListener {

            Log.d("XXXXX", "VOLUME 3")

            if (!isAudioPresent) {return@setOnClickListener }

            player.volume = 0f
            videoControllerBinding.enableAudio.visibility = View.VISIBLE
            videoControllerBinding.disableAudio.visibility = View.GONE

            getSettings(activity).setShouldPlayVideoAudioWhenReadyOff()
        }

        videoControllerBinding.noAudio.setOnClickListener {
            showSnackBar(activity, "This video does not have audio.")
        }

        // The play and pause buttons store the preference, so the next video loaded follows it.
        videoControllerBinding.play.setOnClickListener {
            getSettings(activity).setShouldPlayVideoWhenReadyOn()
            player.play()
        }

        videoControllerBinding.pause.setOnClickListener {
            getSettings(activity).setShouldPlayVideoWhenReadyOff()
            player.pause()
        }

        player.addListener(object : Player.Listener {

            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_READY) {
                    onVideoReadyCallback?.invoke()
                }
            }

            override fun onIsPlayingChanged(playing: Boolean) {

                // The screen stays on only while the player is actually playing.
                videoPlayerView.keepScreenOn = playing

                if (playing) {
                    videoControllerBinding.play.visibility = View.GONE
                    videoControllerBinding.pause.visibility = View.VISIBLE
                } else {
                    videoControllerBinding.play.visibility = View.VISIBLE
                    videoControllerBinding.pause.visibility = View.GONE
                }
            }

            // Scans every format of every track group; the first mime type containing "audio"
            // marks audio present and returns, leaving the toggle buttons as turnOnOrOffVolume set
            // them. Example: groups with video/avc and then audio/mp4a-latm find audio at the
            // second group.
            override fun onTracksChanged(tracks: Tracks) {
                super.onTracksChanged(tracks)
                val groups = tracks.groups
                if (groups.isNotEmpty()) {
                    for (group in groups) {
                        val trackGroup = group.mediaTrackGroup

                        for (i in 0 until trackGroup.length) {
                            val mimeType = trackGroup.getFormat(i).sampleMimeType ?: continue

                            if (mimeType.contains("audio")) {
                                isAudioPresent = true
                                videoControllerBinding.noAudio.visibility = View.GONE
                                return
                            }
                        }
                    }
                }

                // Reached when no format is audio, including an empty track list, so both toggles
                // are hidden and only the no-audio marker remains.
                isAudioPresent = false
                videoControllerBinding.noAudio.visibility = View.VISIBLE
                videoControllerBinding.enableAudio.visibility = View.GONE
                videoControllerBinding.disableAudio.visibility = View.GONE
            }
        })
    }
}
