package com.quamerel.fei.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quamerel.fei.common.cards.CardInfo
import com.quamerel.fei.common.records.MediaAsset

/**
 * Shared state of the media viewer: the pager, the carousel, the comment panel and the file panel
 * all read and move the same asset index.
 */
class MediaViewerModel : ViewModel() {
    val assets = MutableLiveData<List<MediaAsset?>>()
    val assetIndex = MutableLiveData<Int>()
    val currentCommentId = MutableLiveData<String>()
    // Set for one page change when the panel itself picked the asset, so its comment stays focused.
    var preserveCommentId = false
    val cards = MutableLiveData<List<CardInfo>>()
    val isSecondPageVisible = MutableLiveData<Boolean>()
    val refreshTime = MutableLiveData<Long>()

    val currentAsset: MediaAsset?
        get() = assetIndex.value?.let { assets.value?.getOrNull(it) }
}
