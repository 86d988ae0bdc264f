/*
 * MediaFile is Parcelable, so it can travel inside a PageContext. writeToParcel and
 * createFromParcel must keep the same field order, with uri first and the four longs last.
 */
package com.quamerel.fei.common.records

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat

/**
 * One row of the MediaStore Download collection: a file saved under scoped storage. relativePath
 * ends with "/" and title is the name without its extension; time is in milliseconds.
 */
class MediaFile(
    val uri: Uri,
    val relativePath: String?,
    val title: String?,
    val extension: String?,
    val time: Long,
    val size: Long,
    val width: Long,
    val height: Long,
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The Uri goes in as a Parcelable. The reader asserts it is non-null, which holds because
        // uri is never null here.
        parcel.writeParcelable(uri, flags)
        parcel.writeString(relativePath)
        parcel.writeString(title)
        parcel.writeString(extension)
        parcel.writeLong(time)
        parcel.writeLong(size)
        parcel.writeLong(width)
        parcel.writeLong(height)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MediaFile> {
            // ParcelCompat.readParcelable takes the expected class, so the read is typed on every
            // API level. The longs come back in the order they were written: time, size, width,
            // height.
            override fun createFromParcel(parcel: Parcel) = MediaFile(
                uri = ParcelCompat.readParcelable(parcel, Uri::class.java.classLoader, Uri::class.java)!!,
                relativePath = parcel.readString(),
                title = parcel.readString(),
                extension = parcel.readString(),
                time = parcel.readLong(),
                size = parcel.readLong(),
                width = parcel.readLong(),
                height = parcel.readLong(),
            )

            override fun newArray(size: Int) = arrayOfNulls<MediaFile>(size)
        }
    }
}
