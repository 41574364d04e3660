/*
 * Describes a named, checkable entry that can stand for an item group, a geofence or a geofence
 * group, and carries it across Parcels. The companion's factories map each source object onto the
 * constructor fields and set type and resourceId where the source has them. writeToParcel and
 * CREATOR must keep the same field order, with an int flag written before each nullable complex
 * field.
 */
package app.dialogs

import com.jalberix.wialon.domain.entities.reports.ItemType
import android.os.Parcel
import android.os.Parcelable
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import core.NamedItem
import fenbefen.GeoFence
import fenbefen.ItemGroup
import java.util.ArrayList

data class ItemModel(
    val id: Long,
    override val name: String,
    val iconUrl: String? = null,
    val itemType: ItemType? = null,
    val itemIds: List<Long>? = null,
    var isChecked: Boolean = false
) : NamedItem(),
    Parcelable {

    /**
     * Declared outside the constructor, so they are not part of equals, hashCode or copy.
     * writeToParcel does not write them either, so a model read back from a Parcel has both set to
     * null.
     */
    var type: Int? = null
    var resourceId: Long? = null

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ItemModel> {
            override fun createFromParcel(parcel: Parcel): ItemModel {
                val id = parcel.readLong()
                val name = parcel.readString()!!
                val iconUrl = parcel.readString()
                var itemType: ItemType? = null
                // Flag 1 means an ItemType follows, which is read by its own CREATOR.
                if (parcel.readInt() != 0) {
                    itemType = ItemType.CREATOR.createFromParcel(parcel)
                }

                var itemIds: ArrayList<Long>? = null
                // After a set flag come the count and then that many longs. An empty list keeps
                // flag 1 with count 0, so it comes back as empty rather than null.
                if (parcel.readInt() != 0) {
                    itemIds = ArrayList()
                    repeat(parcel.readInt()) {
                        itemIds.add(parcel.readLong())
                    }
                }

                // Any nonzero int reads as checked.
                val isChecked = parcel.readInt() != 0

                return ItemModel(id, name, iconUrl, itemType, itemIds, isChecked)
            }

            override fun newArray(size: Int): Array<ItemModel?> {
                return arrayOfNulls(size)
            }

        }

        /**
         * The group's member ids travel in itemIds, and isChecked starts false.
         */
        fun fromGroup(group: ItemGroup): ItemModel {
            return ItemModel(
                group.id,
                group.name,
                group.iconUrl,
                ItemType.GROUPS,
                group.itemIds
            )
        }

        fun fromGeoFence(geoFence: GeoFence): ItemModel {
            return ItemModel(
                geoFence.id,
                geoFence.name,
                geoFence.icon,
                ItemType.GEOFENCES
            ).apply {
                type = geoFence.type
                resourceId = geoFence.resourceId
            }
        }

        /**
         * No icon url is given, so iconUrl stays null.
         */
        fun fromGeoFencesGroup(geoFence: GeoFencesGroup): ItemModel {
            return ItemModel(
                geoFence.geoFencesGroupId,
                geoFence.name,
                null,
                ItemType.GEOFENCES_GROUPS
            ).apply { resourceId = geoFence.resourceId }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here must match createFromParcel exactly, including each presence flag.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeString(name)
        writeString(iconUrl)
        if (itemType != null) {
            writeInt(1)
            itemType.writeToParcel(dest, flags)
        } else {
            writeInt(0)
        }
        if (itemIds != null) {
            writeInt(1)
            writeInt(itemIds.size)
            itemIds.forEach(dest::writeLong)
        } else {
            writeInt(0)
        }
        writeInt(if (isChecked) 1 else 0)
    }

}
