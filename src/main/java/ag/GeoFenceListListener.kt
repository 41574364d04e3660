/*
 * Declares the events a geofence group list reports to its parent. All nine methods are abstract,
 * so every implementer must handle the group, geofence, loading, visibility-failure, clearing and
 * details events.
 */
package ag

import app.geofence.groups.GeofenceGroupModel
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import fenbefen.GeoFence

/** The parent of the geofence groups list: told what happens in it. */
interface GeoFenceListListener {
    fun openGeoFenceGroup(geofenceGroup: GeofenceGroupModel)
    fun onGeoFencesLoaded(items: List<GeofenceGroupModel>)
    fun onGroupSelected(geofenceGroup: GeofenceGroupModel)
    fun onGeoFenceSelected(geoFence: GeoFence)
    fun onHiddenGeoFenceSelected()
    fun onVisibilityUpdateFailed()
    fun onGeoFenceItemClicked(geoFence: GeoFence)
    fun onGeoFenceListCleared()
    fun onGeoFenceDetails(details: GeoFenceDetails)
}
