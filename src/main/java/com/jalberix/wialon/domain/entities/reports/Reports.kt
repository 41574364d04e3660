package com.jalberix.wialon.domain.entities.reports

import android.os.Parcel
import android.os.Parcelable

/** Travels in a parcel as its ordinal (app.dialogs.ItemModel writes it). */
enum class ItemType : Parcelable {
    UNITS, GROUPS, GEOFENCES, GEOFENCES_GROUPS;

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(ordinal)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ItemType> {
            override fun createFromParcel(parcel: Parcel) = entries[parcel.readInt()]

            override fun newArray(size: Int) = arrayOfNulls<ItemType>(size)
        }
    }
}

data class Template(val name: String, val itemType: ItemType, val id: Long = 0)

class ReportExecutionPropertiesDomain

/** A built report: the file the server wrote. */
class ReportResult(val filePath: String)

class ReportsSettings
