/*
 * Adapts the catalog list-item binding to BaseCardView by mapping each view the base class
 * declares to a view from ListItemCardCatalogBinding. The binding root becomes the card's root
 * view. The four image-related members are null because this layout supplies no such views; every
 * other member points at a binding view.
 */
package com.quamerel.fei.common.cards

import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.quamerel.fei.common.widgets.DataTextView
import com.quamerel.fei.databinding.ListItemCardCatalogBinding

internal class CatalogCardView(binding: ListItemCardCatalogBinding) : BaseCardView(binding.root) {

    /**
     * Null because the catalog binding has no image holder, progress bar, image view or video
     * overlay.
     */
    override val imageHolder: ConstraintLayout? = null

    override val imageProgressBar: ProgressBar? = null

    override val imageView: ImageView? = null

    override val videoPlayerOverlay: ImageView? = null

    override val content: ConstraintLayout = binding.content

    override val highlightBoarder: TextView = binding.highlightBoarder

    /**
     * Maps to the binding's sideBoarder view, whose name differs from this property.
     */
    override val sideHighlight: TextView = binding.sideBoarder

    override val kicker: TextView = binding.kicker

    override val body: ConstraintLayout = binding.body

    override val thumbnail: ImageView = binding.thumbnail

    override val thumbnailHolder: ConstraintLayout = binding.thumbnailHolder

    override val toolbar: ImageView = binding.toolbar

    override val headline: TextView = binding.headline

    override val headlineTopClickArea: TextView = binding.headlineTopClickArea

    override val headlineBottomClickArea: TextView = binding.headlineBottomClickArea

    override val comment: TextView = binding.comment

    /**
     * Uses the save indicator that sits on the thumbnail, thumbnailImageSaveIndicator.
     */
    override val saveIndicator: ImageView = binding.thumbnailImageSaveIndicator

    override val metadataTextView: DataTextView = binding.metadataText
}
