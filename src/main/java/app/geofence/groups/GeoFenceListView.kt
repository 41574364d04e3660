/*
 * Lists everything the geofence list presenter can ask of its screen: list contents, empty state,
 * editing lock, per-resource edit rights, errors, details and selection.
 */
package app.geofence.groups

import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import fenbefen.GeoFence
import mvp.BaseView

interface GeoFenceListView : BaseView {
    fun preselectGeoFence(geoFence: GeoFence)
    fun openGeoFenceGroup(geofenceGroup: GeofenceGroupModel)
    fun setScrollingEnabled(value: Boolean)
    fun onGeoFenceCountChanged(count: Int)
    fun onGeoFencesLoaded(items: List<GeofenceGroupModel>)
    fun onGeoFencesEmpty()
    fun lockEditing()
    fun enableEditing()
    fun onUnitCountNotified(geofenceGroup: GeofenceGroupModel)
    fun showUpdateError()
    fun showVisibilityError()
    fun requestSelectionScroll(scroll: Boolean)
    fun clearResourcesWithAccess()
    /**
     * Keys are resource ids; each value tells whether that resource's groups may be edited.
     */
    fun setResourcesWithAccess(map: Map<Long, Boolean>)
    fun showGeoFenceDetails(geoFence: GeoFenceDetails)
    fun getSearchHint(geoFenceCount: Int): String?
}
