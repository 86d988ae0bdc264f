/*
 * Maps the regular card list item's binding onto the view slots that BaseCardView declares, so
 * shared card code can reach this layout's headline, comment, thumbnail, highlight borders,
 * toolbar and metadata views. The full-size image, video overlay and progress bar slots stay null
 * because this binding supplies none of them.
 */
package com.quamerel.fei.common.cards

import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.quamerel.fei.common.widgets.DataTextView
import com.quamerel.fei.databinding.ListItemCardRegularBinding

internal class RegularCardView(binding: ListItemCardRegularBinding) : BaseCardView(binding.root){
    override val content: ConstraintLayout = binding.content

    override val highlightBoarder: TextView = binding.highlightBoarder
    override val sideHighlight: TextView = binding.sideBoarder
    override val kicker: TextView = binding.kicker
    override val body: ConstraintLayout = binding.body

    override val thumbnail: ImageView = binding.thumbnail
    override val thumbnailHolder: ConstraintLayout = binding.thumbnailHolder
    /**
     * These four nullable slots have private setters and nothing here assigns them, so code using
     * this card type must treat them as null.
     */
    override var imageHolder: ConstraintLayout? = null
        private set
    override var imageView: ImageView? = null
        private set
    override var videoPlayerOverlay: ImageView? = null
        private set
    override val toolbar: ImageView = binding.toolbar
    override var imageProgressBar: ProgressBar? = null
        private set

    override val headline: TextView = binding.headline
    override val headlineTopClickArea: TextView = binding.headlineTopClickArea
    override val headlineBottomClickArea: TextView = binding.headlineBottomClickArea
    override val comment: TextView = binding.comment

    override val saveIndicator: ImageView = binding.thumbnailImageSaveIndicator
    override val metadataTextView: DataTextView = binding.metadataText

}
