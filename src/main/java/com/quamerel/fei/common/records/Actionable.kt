/*
 * Carries a finishing page's requests to the page below it, and ActionableBuilder assembles one
 * through chained setters. Being Parcelable lets it ride in an Intent. writeToParcel and CREATOR
 * must write and read the six fields in the same order, because a Parcel holds bare values without
 * their names.
 */
package com.quamerel.fei.common.records

import android.os.Parcel
import android.os.Parcelable

/**
 * What a finishing page asks of the page below it; it comes back through the activity result.
 */
class Actionable(
    val isClearingPages: Boolean,
    val message: String?,
    val needRefresh: Boolean,
    val scrollToId: String?,
    val blockThreadId: String?,
    val successPostCommentId: String?,
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Booleans go in as 1 or 0 ints, and createFromParcel counts only 1 as true.
        parcel.writeInt(if (isClearingPages) 1 else 0)
        parcel.writeString(message)
        parcel.writeInt(if (needRefresh) 1 else 0)
        parcel.writeString(scrollToId)
        parcel.writeString(blockThreadId)
        parcel.writeString(successPostCommentId)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Actionable> {
            // Reads mirror writeToParcel field by field. Changing the order on one side only
            // shifts every later value into the wrong field.
            override fun createFromParcel(parcel: Parcel) = Actionable(
                isClearingPages = parcel.readInt() == 1,
                message = parcel.readString(),
                needRefresh = parcel.readInt() == 1,
                scrollToId = parcel.readString(),
                blockThreadId = parcel.readString(),
                successPostCommentId = parcel.readString(),
            )

            override fun newArray(size: Int) = arrayOfNulls<Actionable>(size)
        }
    }
}

class ActionableBuilder {
    private var isClearingPages = false
    private var message: String? = null
    private var needRefresh = false
    private var scrollToId: String? = null
    private var blockThreadId: String? = null
    private var successPostCommentId: String? = null

    /**
     * Each setter returns this builder through apply, so calls chain. Fields never set stay false
     * or null in the built Actionable.
     */
    fun setClearingPages(value: Boolean) = apply { isClearingPages = value }
    fun setMessage(value: String?) = apply { message = value }
    fun setNeedRefresh(value: Boolean) = apply { needRefresh = value }
    fun setScrollToId(value: String?) = apply { scrollToId = value }
    fun setBlockThreadId(value: String?) = apply { blockThreadId = value }
    fun setSuccessPostCommentId(value: String?) = apply { successPostCommentId = value }

    fun build() = Actionable(isClearingPages, message, needRefresh, scrollToId, blockThreadId, successPostCommentId)
}
