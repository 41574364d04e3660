package app.geofence.groups

import fenbefen.GeoFence

/** The list's selection: a geofence or a group, at [position]. */
class GeoFenceListState {
    var position: Int? = null
    var geoFence: GeoFence? = null
    var geoFenceGroup: GeofenceGroupModel? = null
}
