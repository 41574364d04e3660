/*
 * Declares what a geofence list screen must render: geofence items, or domain geofences with their
 * groups, plus selection mode and each group's checked state.
 */
package app.geofences

import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup

import app.common.ProgressView

interface GeofenceListView : ProgressView {
    fun showGeofences(geofences: List<GeofenceItem>)
    fun setSelectionMode(enabled: Boolean)
    fun setGroupChecked(groupId: Long, checked: Boolean)
    fun showGeofencesAndGroups(geofences: List<GeoFenceDomainEntity>, groups: List<GeoFencesGroup>)
}
