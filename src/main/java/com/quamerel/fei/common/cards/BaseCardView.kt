package com.quamerel.fei.common.cards

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.quamerel.fei.common.widgets.DataTextView

/**
 * The view slots every card layout fills, so CardCollectionAdapter binds all card kinds the same
 * way. The image slots are nullable because each layout has either a thumbnail or a full image.
 */
abstract class BaseCardView(view: View) : RecyclerView.ViewHolder(view) {
    abstract val imageHolder: ConstraintLayout?
    abstract val imageProgressBar: ProgressBar?
    abstract val imageView: ImageView?
    abstract val videoPlayerOverlay: ImageView?
    abstract val content: ConstraintLayout
    abstract val highlightBoarder: TextView
    abstract val sideHighlight: TextView
    abstract val kicker: TextView
    abstract val body: ConstraintLayout
    abstract val thumbnail: ImageView?
    abstract val thumbnailHolder: ConstraintLayout?
    abstract val toolbar: ImageView
    abstract val headline: TextView
    abstract val headlineTopClickArea: TextView
    abstract val headlineBottomClickArea: TextView
    abstract val comment: TextView
    abstract val saveIndicator: ImageView
    abstract val metadataTextView: DataTextView
}
