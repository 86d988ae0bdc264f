/*
 * Wraps a row view in a RecyclerView holder with no added state.
 */
package com.quamerel.fei.ui.list

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class BaseFeedItemView(view: View) : RecyclerView.ViewHolder(view)
