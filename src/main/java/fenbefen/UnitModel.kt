package fenbefen

import android.os.Parcel
import android.os.Parcelable

/** A unit's last known position. */
data class UnitLocation(val lat: Double, val lng: Double)

/**
 * A unit as the unit, video and stream screens show it. The capability flags come from the
 * units list loader.
 */
data class UnitModel(
    val id: Long,
    val name: String,
    val iconUrl: String? = null,
    var location: UnitLocation? = null,
    val speed: Int = 0,
    val time: Long = 0,
    val hasCommands: Boolean = false,
    val hasReportTemplates: Boolean = false,
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeString(iconUrl)
        dest.writeInt(if (location == null) 0 else 1)
        location?.let { dest.writeDouble(it.lat); dest.writeDouble(it.lng) }
        dest.writeInt(speed)
        dest.writeLong(time)
        dest.writeInt((if (hasCommands) 1 else 0) + (if (hasReportTemplates) 2 else 0))
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UnitModel> {
            override fun createFromParcel(source: Parcel): UnitModel {
                val id = source.readLong()
                val name = source.readString() ?: ""
                val iconUrl = source.readString()
                val location = if (source.readInt() == 1) UnitLocation(source.readDouble(), source.readDouble()) else null
                val speed = source.readInt()
                val time = source.readLong()
                val flags = source.readInt()
                return UnitModel(id, name, iconUrl, location, speed, time, flags and 1 != 0, flags and 2 != 0)
            }

            override fun newArray(size: Int) = arrayOfNulls<UnitModel?>(size)
        }
    }
}

/** A row of the cluster list. */
data class UnitListItem(val id: Long, val name: String, val subtitle: String?, val iconUrl: String? = null) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeString(subtitle)
        dest.writeString(iconUrl)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UnitListItem> {
            override fun createFromParcel(source: Parcel) =
                UnitListItem(source.readLong(), source.readString() ?: "", source.readString(), source.readString())

            override fun newArray(size: Int) = arrayOfNulls<UnitListItem?>(size)
        }
    }
}
