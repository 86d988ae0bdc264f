/*
 * Shows one media asset, picked by index from a shared MediaViewerModel, as an image, a GIF, a
 * video or a placeholder. setState must be called before the view is created, because every
 * lifecycle method looks the asset up through it. onCreateView inflates one binding by asset kind,
 * and which binding field is non-null then decides how setupViewColor and setupViewer behave.
 * Setup runs at once when off-screen pages are allowed, or else waits until the model's current
 * index equals this page's index. It then stores an ImageHandler, marks the asset ready and fires
 * the one-shot ready callback. A watcher on the card's saved path, added in onStart and removed in
 * onDestroy, refreshes the title and menu.
 */
package com.quamerel.fei.ui.image

import android.os.Bundle
import android.view.GestureDetector
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.assets.getAssetSavedPath
import com.quamerel.fei.common.data.store.getColorTheme
import com.quamerel.fei.common.helpers.putWatcher
import com.quamerel.fei.common.helpers.removeWatcher
import com.quamerel.fei.common.helpers.scope
import com.quamerel.fei.common.helpers.showSnackBar
import com.quamerel.fei.common.images.ImageHandler
import com.quamerel.fei.common.images.LoadingRequestHandler
import com.quamerel.fei.common.images.getThumbnailUrl
import com.quamerel.fei.common.images.isGif
import com.quamerel.fei.common.images.isImage
import com.quamerel.fei.common.images.isVideo
import com.quamerel.fei.common.images.persistsImageOfCard
import com.quamerel.fei.common.images.setGifViewer
import com.quamerel.fei.common.images.setImageViewer
import com.quamerel.fei.common.records.MediaAsset
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.databinding.FragmentGifViewerBinding
import com.quamerel.fei.databinding.FragmentImageViewerBinding
import com.quamerel.fei.databinding.FragmentNoAssetViewerBinding
import com.quamerel.fei.databinding.FragmentVideoViewerBinding
import com.quamerel.fei.ui.pages.views.BaseViewFragment
import com.quamerel.fei.viewmodel.MediaViewerModel
import kotlinx.coroutines.launch

class MediaAssetViewer : BaseViewFragment() {

    /**
     * At most one of these four is set by a given onCreateView call; later steps test them for
     * null to learn which kind of asset is shown.
     */
    private var imageViewerBinding: FragmentImageViewerBinding? = null
    private var gifViewerBinding: FragmentGifViewerBinding? = null
    private var videoViewerBinding: FragmentVideoViewerBinding? = null
    private var noAssetViewerBinding: FragmentNoAssetViewerBinding? = null

    /**
     * Set by setState; the asset is always read as model.assets[index], and a null model, null
     * index or out-of-range index yields no asset.
     */
    private var model: MediaViewerModel? = null
    private var index: Int? = null

    /**
     * Fired at most once: each setup path invokes it on readiness and then clears it, so a
     * callback set after the asset is ready never runs.
     */
    private var assetReadyCallback: ((MediaAsset) -> Unit)? = null
    private var isAssetReady: Boolean = false
    private var onViewClickCallback: ((VideoControllerInteraction) -> Unit)? = null

    /**
     * Delivered by the image and GIF loaders through their callbacks, or built directly for
     * videos; while it is still null, onDestroy treats loading as unfinished.
     */
    private var handler: ImageHandler? = null
    /**
     * Returned by setImageViewer or setGifViewer; it stays null for videos and placeholders.
     */
    private var loadingRequestHandler: LoadingRequestHandler? = null
    private var gestureDetector: GestureDetector? = null

    /**
     * Id from putWatcher; non-null means a watcher is registered, and this also stops onStart from
     * registering a second one.
     */
    private var contentId: Long? = null

    /**
     * Used only on the deferred path, so the observer sets the viewer up once even if the current
     * index returns to this page later.
     */
    private var isInitSetup = true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val activity = baseActivity
        val asset = index?.let { model?.assets?.value?.getOrNull(it) }

        // An asset with none of card, file or oldFile gets the placeholder layout without its kind
        // being checked.
        return if (activity != null && asset != null &&
            (asset.card != null || asset.file != null || asset.oldFile != null)
        ) {
            getView(inflater, container, asset)
        } else {
            val binding = FragmentNoAssetViewerBinding.inflate(inflater, container, false)
            noAssetViewerBinding = binding
            binding.root
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs before setup, so backgrounds and progress colors are already in place while
        // loading; only the binding that was inflated gets colored.
        setupViewColor()

        val activity = baseActivity
        val asset = index?.let { model?.assets?.value?.getOrNull(it) }

        if (activity != null && asset != null) {
            // Example: a limit of 1 sets the viewer up immediately, even for a page created
            // off-screen, while a limit of 0 falls through to the observer below.
            if (getSettings(activity).getPageOffScreenLimit() != 0L) {
                setupViewer(activity, asset)
                return
            }

            // Without off-screen pages, defer setup until this page becomes the current one
            model?.assetIndex?.observe(viewLifecycleOwner, Observer { currentIndex ->
                if (index == currentIndex && isInitSetup) {
                    setupViewer(activity, asset)
                    isInitSetup = false
                }
            })
        }
    }

    override fun onStart() {
        super.onStart()

        val activity = baseActivity
        val card = index?.let { model?.assets?.value?.getOrNull(it)?.card }

        // One watcher lives from the first start to onDestroy, so a later start adds none.
        if (activity != null && card != null && contentId == null) {
            // With no saved path, contentId stays null, and the next onStart tries again.
            val savedPath = getAssetSavedPath(activity, card)
            contentId = if (savedPath != null) {
                putWatcher(activity, savedPath) {
                    updateTitle()
                    updateMenu()
                }
            } else {
                null
            }
        }
    }

    override fun onDestroy() {
        // A missing handler means the loader never finished, so its pending request is cancelled;
        // for videos loadingRequestHandler is null and nothing happens.
        if (handler == null) {
            loadingRequestHandler?.cancelRequest()
        }

        val activity = baseActivity
        val card = index?.let { model?.assets?.value?.getOrNull(it)?.card }
        val contentIdLocal = contentId

        if (activity != null && card != null && contentIdLocal != null) {
            // The path is derived again from the card; removal pairs it with the id that
            // putWatcher returned.
            val savedPath = getAssetSavedPath(activity, card)
            if (savedPath != null) {
                removeWatcher(activity, savedPath, contentIdLocal)
            }
        }

        super.onDestroy()
    }

    fun setOnViewClickCallback(onViewClickCallback: (VideoControllerInteraction) -> Unit) {
        this.onViewClickCallback = onViewClickCallback
    }

    /**
     * To be invoked, this must be set before setup completes; otherwise check isAssetReady
     * instead.
     */
    fun setOnAssetReadyCallback(assetReadyCallback: (MediaAsset) -> Unit) {
        this.assetReadyCallback = assetReadyCallback
    }

    fun isAssetReady(): Boolean {
        return isAssetReady
    }

    /**
     * Call this before the view is created; without it no asset is found and the placeholder
     * layout is shown.
     */
    fun setState(model: MediaViewerModel, index: Int) {
        this.model = model
        this.index = index
    }

    /**
     * Built anew on each read; the video fields are null unless the video layout was inflated, and
     * handler is null until setup delivers it.
     */
    val content: MediaAssetViewerContent get() {
        return MediaAssetViewerContent(
            handler,
            videoViewerBinding?.videoView,
            videoViewerBinding?.videoViewImage,
            videoViewerBinding?.videoProgressSpinner
        )
    }

    private fun setupViewColor() {
        val colorTheme = getColorTheme()

        gifViewerBinding?.let { binding ->
            setupColor(binding.root, binding.progress.mediaProgressBar)
        }

        imageViewerBinding?.let { binding ->
            setupColor(binding.root, binding.progress.mediaProgressBar)
        }

        videoViewerBinding?.let { binding ->
            setupSpinnerColor(binding.root, binding.videoProgressSpinner)
        }

        noAssetViewerBinding?.root?.setBackgroundColor(colorTheme.background)
    }

    /**
     * Only tints the indeterminate spinner; the video layout's background is left unchanged here.
     */
    private fun setupSpinnerColor(view: View, progressBar: ProgressBar) {
        val colorTheme = getColorTheme()

        progressBar.indeterminateTintList = colorTheme.accentStateList
    }

    /**
     * Colors the determinate progress bar that the image and GIF layouts show while loading.
     */
    private fun setupColor(view: View, progressBar: ProgressBar) {
        val colorTheme = getColorTheme()

        view.setBackgroundColor(colorTheme.background)
        progressBar.setBackgroundColor(colorTheme.background)
        progressBar.progressTintList = colorTheme.accentStateList
        progressBar.progressBackgroundTintList = colorTheme.insightComponentStateList
    }

    private fun getView(inflater: LayoutInflater, container: ViewGroup?, asset: MediaAsset): View? {
        // Kinds are tested in the order image, GIF, video, so an asset matching more than one
        // check gets the first matching layout.
        return if (asset.isImage()) {
            val binding = FragmentImageViewerBinding.inflate(inflater, container, false)
            imageViewerBinding = binding
            binding.root
        } else if (asset.isGif()) {
            val binding = FragmentGifViewerBinding.inflate(inflater, container, false)
            gifViewerBinding = binding
            binding.root
        } else if (asset.isVideo()) {
            val binding = FragmentVideoViewerBinding.inflate(inflater, container, false)
            videoViewerBinding = binding
            binding.root
        } else {
            val binding = FragmentNoAssetViewerBinding.inflate(inflater, container, false)
            noAssetViewerBinding = binding
            binding.root
        }
    }

    private fun setupViewer(activity: BaseActivity, asset: MediaAsset) {
        val imageBinding = imageViewerBinding
        val gifBinding = gifViewerBinding
        val videoBinding = videoViewerBinding

        // The order matches getView; a placeholder page gets no loader, so onDestroy has nothing
        // to cancel.
        loadingRequestHandler = if (imageBinding != null) {
            setupImageViewer(activity, imageBinding, asset)
        } else if (gifBinding != null) {
            setupGifViewer(activity, gifBinding, asset)
        } else if (videoBinding != null) {
            setupVideoViewer(activity, videoBinding, asset)
        } else {
            null
        }
    }

    private fun setupImageViewer(
        activity: BaseActivity,
        binding: FragmentImageViewerBinding,
        asset: MediaAsset
    ): LoadingRequestHandler? {
        // The callback runs once the loader supplies a handler; the long-press, alpha and
        // readiness steps all wait for it.
        return setImageViewer(
            activity,
            binding,
            asset,
            callback = { handlerLocal ->
                handler = handlerLocal

                if (getSettings(activity).shouldLongPressOnImageToSave()) {
                    binding.imageView.setOnLongClickListener {
                        downloadImage(asset)
                        true
                    }
                }

                binding.imageView.alpha = getSettings(activity).getMediaAssetViewerImageAlpha()
                binding.imageView.setBackgroundColor(getColorTheme().background)

                isAssetReady = true
                assetReadyCallback?.invoke(asset)
                assetReadyCallback = null
            })
    }

    private fun setupGifViewer(
        activity: BaseActivity,
        binding: FragmentGifViewerBinding,
        asset: MediaAsset
    ): LoadingRequestHandler? {
        return setGifViewer(
            activity,
            binding,
            asset,
            callback = { handlerLocal ->
                handler = handlerLocal

                if (getSettings(activity).shouldLongPressOnImageToSave()) {
                    binding.gifView.setOnLongClickListener {
                        downloadImage(asset)
                        true
                    }
                }

                binding.gifView.setOnClickListener {
                    // Reads the field on each click, and the field was set to this same handler at
                    // the start of the callback.
                    handler?.toggle()
                }

                binding.gifView.alpha = getSettings(activity).getMediaAssetViewerImageAlpha()
                binding.gifView.setBackgroundColor(getColorTheme().background)

                handler?.startGif()

                isAssetReady = true
                assetReadyCallback?.invoke(asset)
                assetReadyCallback = null
            })
    }

    private fun setupVideoViewer(
        activity: BaseActivity,
        binding: FragmentVideoViewerBinding,
        asset: MediaAsset
    ): LoadingRequestHandler? {
        val colorTheme = getColorTheme()

        // A card takes precedence; because the if-block evaluates to Unit, a card without a
        // thumbnail URL loads nothing and the uri is not tried.
        asset.card?.let { card ->
            val url = getThumbnailUrl(card, activity)
            if (url != null) {
                Glide.with(activity).load(url).into(binding.videoViewImage)
            }
        } ?: asset.uri?.let { uri ->
            Glide.with(activity).load(uri).into(binding.videoViewImage)
        }

        binding.videoViewImage.alpha = getSettings(activity).getMediaAssetViewerImageAlpha()
        binding.videoViewImage.setBackgroundColor(colorTheme.background)

        binding.videoView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                // The setting is read on every touch, but the detector is built only on the first
                // touch, so the long-press choice made then sticks.
                val assetLocal = if (getSettings(activity).shouldLongPressOnImageToSave()) asset else null

                val gestureDetectorLocal =
                    gestureDetector ?: createGestureDetector(activity, binding, assetLocal)
                gestureDetector = gestureDetectorLocal

                gestureDetectorLocal.onTouchEvent(event)
                // Consumes every event so the detector receives whole gesture sequences.
                return true
            }
        })

        // Videos have no asynchronous loader, so the handler is built directly and the asset
        // counts as ready immediately.
        handler = ImageHandler(asset = asset)

        isAssetReady = true
        assetReadyCallback?.invoke(asset)
        assetReadyCallback = null

        return null
    }

    fun createGestureDetector(
        activity: BaseActivity, binding: FragmentVideoViewerBinding,
        asset: MediaAsset?
    ): GestureDetector {
        val gestureListenerObject = object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                // Integer halving: with a width of 1080, a tap at x=400 is below 540 and counts as
                // left.
                if (e.x < binding.videoView.width / 2) {
                    onViewClickCallback?.invoke(VideoControllerInteraction.DOUBLE_TAP_LEFT)
                } else {
                    onViewClickCallback?.invoke(VideoControllerInteraction.DOUBLE_TAP_RIGHT)
                }
                return true
            }

            override fun onLongPress(e: MotionEvent) {
                // Here asset is null when long-press saving is turned off, so the gesture does
                // nothing.
                asset?.let {
                    binding.root.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                    downloadImage(it)
                }
            }

            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                onViewClickCallback?.invoke(VideoControllerInteraction.SINGLE_TAP)
                // Reports a single tap to the callback and returns false.
                return false
            }
        }

        return GestureDetector(activity, gestureListenerObject).apply {
            setOnDoubleTapListener(gestureListenerObject)
        }
    }

    fun downloadImage(asset: MediaAsset) {
        val activity = baseActivity
        val card = asset.card

        if (activity != null) {
            if (card != null) {

                // Saving runs in a coroutine, so the touch or click handler returns at once.
                scope.launch {
                    persistsImageOfCard(activity, card)
                }
            } else if (asset.file != null || asset.oldFile != null) {
                showSnackBar(activity, "File already saved")
            }
        }
    }
}
