package com.quamerel.fei.common.cards

import androidx.recyclerview.widget.RecyclerView
import com.quamerel.fei.databinding.ListItemArchiveBinding

/**
 * One row of a board's archive: an archived thread has only its number, title and teaser.
 */
internal class ArchiveCardView(val binding: ListItemArchiveBinding) : RecyclerView.ViewHolder(binding.root)
