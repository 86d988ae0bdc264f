package com.quamerel.fei.common.adapter

import android.content.Context
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quamerel.fei.databinding.ListItemFeedFabBinding
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * ViewHolder for displaying FAB views.
 *
 * @property binding The view binding for the FAB layout.
 * @property context The context the view was created in.
 */
class FabView(
    val binding: ListItemFeedFabBinding,
    val context: Context
): RecyclerView.ViewHolder(binding.root) {
    /**
     * The main content FAB.
     */
    val fabButton: FloatingActionButton = binding.button

    /**
     * The text view at the FAB.
     */
    val fabText: TextView = binding.text
}
