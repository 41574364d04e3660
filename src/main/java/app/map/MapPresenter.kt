package app.map

import mapmodel.MapCameraPosition
import mvp.Presenter

/** Presenter contract for the map screen. */
interface MapPresenter : Presenter<MapSettingsView> {
    fun centerOnUser()
    fun centerAt(lat: Double, lng: Double, zoomLvl: Int)
    fun zoomAt(lat: Double, lng: Double, zoomLvl: Int)
    fun onMapRestored()
    /**
     * Takes a non-null position, unlike BaseMapView.moveCamera, which accepts null.
     */
    fun setCamera(cameraPosition: MapCameraPosition)
    fun refreshMap()
    fun showMapError()
    fun showEmptyState()
    fun setControlsVisible(visible: Boolean, animate: Boolean)
}
