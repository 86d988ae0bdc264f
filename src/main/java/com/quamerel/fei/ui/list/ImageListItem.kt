package com.quamerel.fei.ui.list

import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.store.getColorTheme
import com.quamerel.fei.databinding.ListItemCardAlbumBinding
import java.io.File

/**
 * Row that previews an image file, e.g. a post's attachment, on the album thumbnail layout. With
 * [showFileType], the file's extension is shown on the image.
 */
class ImageListItem(
    var file: File,
    var showFileType: Boolean = false
) : BaseListItem() {

    override fun getListItemLayoutId(): Int = R.layout.list_item_card_album

    override fun formatListItem(activity: BaseActivity, view: View, position: Int) {
        val binding = ListItemCardAlbumBinding.bind(view)
        val colorTheme = getColorTheme()

        binding.root.setBackgroundColor(colorTheme.componentBackground)
        // The whole image is shown, not the album's square crop.
        binding.thumbnail.scaleType = ImageView.ScaleType.FIT_CENTER
        Glide.with(activity).load(file).into(binding.thumbnail)

        if (showFileType && file.extension.isNotEmpty()) {
            binding.fileType.text = file.extension.uppercase()
            binding.fileType.visibility = View.VISIBLE
        } else {
            binding.fileType.visibility = View.GONE
        }
        // The album's card parts have nothing to show for a lone file.
        binding.kicker.visibility = View.GONE
        binding.highlightBoarder.visibility = View.GONE
        binding.saveIndicator.visibility = View.GONE
        binding.metadataText.visibility = View.GONE
    }
}
