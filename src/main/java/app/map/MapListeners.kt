/*
 * Single-method callbacks a map reports through: camera state with position, zoom and azimuth,
 * marker removal, marker update and zoom change.
 */
package app.map

import mapmodel.MapMarker

interface CameraStateListener {
    fun onCameraChanged(latitude: Double, longitude: Double, zoom: Float, azimuth: Float)
}

interface MarkerListener {
    fun onMarkerRemoved(marker: MapMarker)
}

interface MarkerUpdateListener {
    fun onMarkerUpdated(marker: MapMarker)
}

interface ZoomListener {
    fun onZoomChanged()
}
