package app.geofence.groups

import expandable.ExpandableGroup
import fenbefen.GeoFence

/** A geofence group with its geofences; it is visible while all of them are. */
data class GeofenceGroupModel(
    val id: Long,
    val resourceId: Long,
    val name: String,
    val description: String?,
    val geoFences: List<GeoFence>,
) : ExpandableGroup<GeoFence> {
    override val children: List<GeoFence> get() = geoFences
    val geofenceIds: List<Long> get() = geoFences.map { it.id }
    val visible: Boolean get() = geoFences.all { it.isVisible }
}
