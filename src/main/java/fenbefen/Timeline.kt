/*
 * A start and end pair that is written to a Parcel as two longs, start first, and read back by
 * CREATOR in that same order.
 */
package fenbefen

import android.os.Parcel
import android.os.Parcelable

/**
 * One timeline interval of a camera's recordings.
 */
data class Timeline(val startTime: Long, val endTime: Long) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(startTime)
        dest.writeLong(endTime)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Timeline> {
            // Arguments are evaluated left to right, so the first long read becomes startTime.
            override fun createFromParcel(source: Parcel) = Timeline(source.readLong(), source.readLong())

            override fun newArray(size: Int) = arrayOfNulls<Timeline?>(size)
        }
    }
}
