package com.quamerel.fei.ui.image

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.quamerel.fei.common.images.ImageHandler

/**
 * What the scroller adapter needs from one viewer page to move the shared player onto it. The view
 * fields are null unless the page shows a video.
 */
class MediaAssetViewerContent(
    val handler: ImageHandler?,
    val videoView: View?,
    val videoViewImage: ImageView?,
    val videoProgressBar: ProgressBar?
)
