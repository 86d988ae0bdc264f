package com.quamerel.fei.common.images

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.records.MediaAsset
import com.quamerel.fei.databinding.FragmentGifViewerBinding
import com.quamerel.fei.databinding.FragmentImageViewerBinding
import java.io.File
import pl.droidsonroids.gif.GifDrawable

/**
 * Where a viewer reads an asset from: a card's file from the board, else the saved file.
 */
private fun getViewerSource(activity: BaseActivity, asset: MediaAsset): Any? {
    asset.card?.let { card -> return card.source?.app?.getImageUrl(activity, card) }
    return asset.uri ?: asset.file?.uri ?: asset.oldFile ?: asset.assetPath?.let { File(it) }
}

/**
 * Loads the asset into the image viewer; callback gets the handler once the image shows. Null
 * when the asset has nowhere to load from.
 */
fun setImageViewer(
    activity: BaseActivity,
    binding: FragmentImageViewerBinding,
    asset: MediaAsset,
    callback: (ImageHandler) -> Unit
): LoadingRequestHandler? {
    val source = getViewerSource(activity, asset) ?: return null
    val request = LoadingRequestHandler {
        if (!activity.isDestroyed) Glide.with(activity).clear(binding.imageView)
    }
    loadInto(activity, binding.imageView, source, binding.progress.mediaProgressBar, request) {
        callback(ImageHandler(asset))
    }
    return request
}

/**
 * Plays the asset in the gif viewer. A card's gif is downloaded first, because the gif decoder
 * reads whole files; callback gets the handler that starts and pauses it.
 */
fun setGifViewer(
    activity: BaseActivity,
    binding: FragmentGifViewerBinding,
    asset: MediaAsset,
    callback: (ImageHandler) -> Unit
): LoadingRequestHandler? {
    val progress = binding.progress.mediaProgressBar
    val request = LoadingRequestHandler {
        if (!activity.isDestroyed) Glide.with(activity).clear(binding.gifView)
    }
    progress.visibility = View.VISIBLE

    if (asset.card != null) {
        fetchFile(activity, asset) { file ->
            if (request.cancelled || activity.isDestroyed) return@fetchFile
            if (file == null) {
                progress.visibility = View.GONE
            } else {
                showGif(activity, binding, asset, file, request, callback) { GifDrawable(file) }
            }
        }
    } else {
        val uri = asset.uri ?: asset.file?.uri
        val file = asset.oldFile ?: asset.assetPath?.let { File(it) }
        when {
            uri != null -> showGif(activity, binding, asset, uri, request, callback) {
                GifDrawable(activity.contentResolver, uri)
            }
            file != null -> showGif(activity, binding, asset, file, request, callback) { GifDrawable(file) }
            else -> {
                progress.visibility = View.GONE
                return null
            }
        }
    }
    return request
}

private fun showGif(
    activity: BaseActivity,
    binding: FragmentGifViewerBinding,
    asset: MediaAsset,
    source: Any,
    request: LoadingRequestHandler,
    callback: (ImageHandler) -> Unit,
    decode: () -> GifDrawable
) {
    // The gif decoder is native code; where it cannot run or read the file, Glide shows the gif.
    val drawable = try {
        decode()
    } catch (e: Throwable) {
        null
    }

    if (drawable != null) {
        binding.gifView.setImageDrawable(drawable)
        binding.progress.mediaProgressBar.visibility = View.GONE
        callback(ImageHandler(asset, drawable, binding.gifView))
    } else {
        loadInto(activity, binding.gifView, source, binding.progress.mediaProgressBar, request) {
            callback(ImageHandler(asset))
        }
    }
}

private fun loadInto(
    activity: BaseActivity,
    view: ImageView,
    source: Any,
    progress: ProgressBar,
    request: LoadingRequestHandler,
    onReady: () -> Unit
) {
    progress.visibility = View.VISIBLE
    Glide.with(activity)
        .load(source)
        .listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                progress.visibility = View.GONE
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                progress.visibility = View.GONE
                if (!request.cancelled) onReady()
                // False lets Glide put the drawable into the view.
                return false
            }
        })
        .into(view)
}
