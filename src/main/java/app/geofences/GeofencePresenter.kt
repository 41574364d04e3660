/*
 * Presenter contract bound to GeofenceListView, taking refresh requests, single-geofence check
 * toggles and reordered lists.
 */
package app.geofences

import common.BasePresenter
import mvp.Presenter

interface GeofencePresenter : BasePresenter, Presenter<GeofenceListView> {
    fun onRefresh()

    fun onGeofenceToggled(geofence: GeofenceItem, checked: Boolean)

    fun onGeofencesReordered(geofences: List<GeofenceItem>)
}
