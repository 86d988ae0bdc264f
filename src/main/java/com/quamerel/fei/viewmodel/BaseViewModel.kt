package com.quamerel.fei.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

// Process-wide change times. Each activity copies them into its own model, so a page opened
// after a change still sees it.
var lastFeedFilterModificationTime = 0L
var lastFeedConfigModificationTime = 0L
var lastAlbumConfigModificationTime = 0L
var lastAssetModificationTime = 0L
var lastBookmarkModificationTime = 0L
var lastPostTime = 0L

class BaseViewModel : ViewModel() {
    val lastFeedFilterModificationTime = MutableLiveData<Long>()
    val lastFeedConfigModificationTime = MutableLiveData<Long>()
    val lastAlbumConfigModificationTime = MutableLiveData<Long>()
    val lastAssetModificationTime = MutableLiveData<Long>()
    val lastBookmarkModificationTime = MutableLiveData<Long>()
    val lastPostTime = MutableLiveData<Long>()
}
