package com.quamerel.fei.common.cards

import androidx.recyclerview.widget.RecyclerView
import com.quamerel.fei.databinding.ListItemCardAlbumBinding

/**
 * One thumbnail of an album grid. It shares none of the text slots of BaseCardView, so it holds
 * its binding as it is.
 */
internal class AlbumCardView(val binding: ListItemCardAlbumBinding) : RecyclerView.ViewHolder(binding.root)
