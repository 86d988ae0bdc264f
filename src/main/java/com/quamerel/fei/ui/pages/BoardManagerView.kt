/*
 * Holds the views of one row in the board management list: the description text, the back, remove,
 * home and move icons, and a divider. They are taken once from the inflated binding, so code
 * holding the holder can reach them directly.
 */
package com.quamerel.fei.ui.pages

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quamerel.fei.databinding.ListItemBoardManagmentBinding
import com.google.android.material.divider.MaterialDivider

class BoardManagerView(binding: ListItemBoardManagmentBinding) : RecyclerView.ViewHolder(binding.root) {
    val description: TextView = binding.description
    val backButton: ImageView = binding.backIcon
    val removeButton: ImageView = binding.removeIcon
    val homeButton: ImageView = binding.homeIcon
    val moveButton: ImageView = binding.moveIcon
    val divider: MaterialDivider = binding.divider
}
