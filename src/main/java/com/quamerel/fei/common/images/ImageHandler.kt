package com.quamerel.fei.common.images

import com.quamerel.fei.common.records.MediaAsset
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

/**
 * What a loaded viewer page can play: a gif drawable with its view, or a video asset for the
 * shared player. An image has neither.
 */
class ImageHandler(
    asset: MediaAsset,
    val gifDrawable: GifDrawable? = null,
    val gifView: GifImageView? = null
) {
    val videoAsset: MediaAsset? = asset.takeIf { it.isVideo() }

    fun startGif() {
        gifDrawable?.start()
    }

    fun pauseGif() {
        gifDrawable?.pause()
    }

    /**
     * Pauses a playing gif and resumes a paused one.
     */
    fun toggle() {
        val drawable = gifDrawable ?: return
        if (drawable.isPlaying) drawable.pause() else drawable.start()
    }
}
