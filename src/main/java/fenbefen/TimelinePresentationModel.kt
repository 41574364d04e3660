/*
 * Carries a timeline snapshot across a Parcel: three timestamps plus a list of Timeline entries.
 * Equality and hashing use the same four fields. writeToParcel and CREATOR must stay in the same
 * field order, because the parcel holds raw values with no names.
 */
package fenbefen

import android.os.Parcel
import android.os.Parcelable

class TimelinePresentationModel(
    private val updateTime: Long,
    private val startTime: Long,
    private val endTime: Long,
    private val timelines: List<Timeline>
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(updateTime)
        writeLong(startTime)
        writeLong(endTime)
        // The count is written ahead of the entries so that createFromParcel knows how many
        // Timeline objects to read back.
        writeInt(timelines.size)
        timelines.forEach { it.writeToParcel(this, flags) }
    }

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimelinePresentationModel) return false

        if (updateTime != other.updateTime) return false
        if (startTime != other.startTime) return false
        if (endTime != other.endTime) return false
        // List equality compares element by element, so this depends on Timeline.equals.
        if (timelines != other.timelines) return false

        return true
    }

    /**
     * Combines the same four fields that equals compares, so equal models always hash alike.
     */
    override fun hashCode(): Int {
        var result = updateTime.hashCode()
        result = 31 * result + startTime.hashCode()
        result = 31 * result + endTime.hashCode()
        result = 31 * result + timelines.hashCode()
        return result
    }

    override fun toString(): String {
        return "TimelinePresentationModel(update_time=$updateTime, " +
            "start_time=$startTime, end_time=$endTime, timelines=$timelines)"
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<TimelinePresentationModel> =
            object : Parcelable.Creator<TimelinePresentationModel> {
                override fun createFromParcel(source: Parcel): TimelinePresentationModel {
                    // Reads in exactly the order writeToParcel writes. Reordering one side without
                    // the other would shift every later value.
                    val updateTime = source.readLong()
                    val startTime = source.readLong()
                    val endTime = source.readLong()
                    val size = source.readInt()
                    val timelines = ArrayList<Timeline>(size)
                    repeat(size) {
                        timelines.add(Timeline.CREATOR.createFromParcel(source))
                    }
                    return TimelinePresentationModel(updateTime, startTime, endTime, timelines)
                }

                // Required by Parcelable.Creator; it returns an array of the given size filled
                // with nulls.
                override fun newArray(size: Int) = arrayOfNulls<TimelinePresentationModel?>(size)
            }
    }
}
