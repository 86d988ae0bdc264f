/*
 * Adapts the generated enlarged-card layout binding to the view slots that BaseCardView declares,
 * assigning each overridden property a view from that binding. The thumbnail-related slots stay
 * null, so this card's media goes through the image holder and image view instead.
 */
package com.quamerel.fei.common.cards

import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.quamerel.fei.common.widgets.DataTextView
import com.quamerel.fei.databinding.ListItemCardEnlargedBinding

internal class EnlargedCardView(binding: ListItemCardEnlargedBinding) : BaseCardView(binding.root) {
    /**
     * These three slots are null because no progress bar or thumbnail views are taken from the
     * binding, so anything using them must handle their absence.
     */
    override val imageProgressBar: ProgressBar? = null
    override val thumbnail: ImageView? = null
    override val thumbnailHolder: ConstraintLayout? = null

    override val content: ConstraintLayout = binding.content
    override val highlightBoarder: TextView = binding.highlightBoarder
    /**
     * Names differ here: sideHighlight is backed by the binding's sideBoarder view.
     */
    override val sideHighlight: TextView = binding.sideBoarder
    override val kicker: TextView = binding.kicker
    override val body: ConstraintLayout = binding.body
    override val imageHolder: ConstraintLayout = binding.imageHolder
    override val imageView: ImageView = binding.mediaImageView
    override val videoPlayerOverlay: ImageView = binding.mediaVideoViewOverlay
    override val toolbar: ImageView = binding.toolbar
    override val headline: TextView = binding.headline
    override val headlineTopClickArea: TextView = binding.headlineTopClickArea
    override val headlineBottomClickArea: TextView = binding.headlineBottomClickArea
    override val comment: TextView = binding.comment
    /**
     * The save indicator still comes from the binding's thumbnailImageSaveIndicator view, even
     * though the thumbnail slots above are null.
     */
    override val saveIndicator: ImageView = binding.thumbnailImageSaveIndicator
    override val metadataTextView: DataTextView = binding.metadataText
}
