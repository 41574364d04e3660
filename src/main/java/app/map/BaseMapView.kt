/*
 * Declares what a map implementation must offer for unit tracking. This covers markers (create,
 * move, re-icon, hide, remove), trace overlays, event markers, geofence and tile layers, and the
 * camera (move and query). Each setOn… method takes a nullable listener. getMapReadyListener is
 * the only getter for a stored listener. Camera position, screen point, geo point and the
 * my-location marker come back nullable, so callers must handle null.
 */
package app.map

import android.graphics.Bitmap
import android.graphics.Point
import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.domain.entities.UnitEvent
import layers.MapLayer
import mapmodel.EventMarker
import mapmodel.GeoPoint
import mapmodel.MapCameraPosition
import mapmodel.MapMarker
import mapmodel.VisibleRegion
import traces.UnitTrace
import fenbefen.UnitModel

/**
 * Only setTrafficEnabled and clearSelection have default bodies, and both do nothing; every
 * other member must be implemented.
 */
interface BaseMapView {
    /**
     * Takes raw coordinates, whereas addMarker takes a UnitModel plus a selected flag; both return
     * a MapMarker.
     */
    fun createMarkerAt(latitude: Double, longitude: Double): MapMarker

    fun showMarkers(markers: List<MapMarker>)

    fun zoomIn()
    fun setTrafficEnabled(trafficEnabled: Boolean) {}

    fun removeGeoFenceLayer()

    fun removeMarker(marker: MapMarker)

    fun addMarker(unitModel: UnitModel, selected: Boolean): MapMarker

    fun zoomOut()

    /**
     * Takes two Int colors, a "to" and a "from" one; removeOverlay takes the same UnitTrace type
     * to undo this call.
     */
    fun showOverlay(unitTrace: UnitTrace, colorTo: Int, colorFrom: Int)

    fun setOnMarkerTapListener(onMarkerTapListener: MarkerTapListener?)

    fun getMaxZoom(): Float

    fun setOnMapTapListener(onMapTapListener: MapTapListener?)

    fun setMarkerIcon(marker: MapMarker, bitmap: Bitmap)

    /**
     * The target is a Pair of Doubles, while updateMarkerPosition takes a Location and returns a
     * MapMarker.
     */
    fun moveMarkerTo(marker: MapMarker, point: Pair<Double, Double>)

    fun setUnitNamesVisible(visible: Boolean)

    fun centerOnMarker(marker: MapMarker, zoomIn: Boolean)

    fun clearSelection() {}

    fun setGesturesEnabled(enabled: Boolean)

    /**
     * showGeoFences and showGeoFenceLayer take the same baseUrl and sessionId pair;
     * removeGeoFenceLayer takes no arguments.
     */
    fun showGeoFences(baseUrl: String, sessionId: String)

    fun resetCamera()

    fun setDriverLabelsVisible(visible: Boolean)

    fun setOnMapReadyListener(onMapReadyListener: MapReadyListener?)

    fun setAzimuth(azimuth: Float)

    fun getCameraPosition(): MapCameraPosition?

    fun getVisibleRegion(): VisibleRegion

    fun getZoom(): Float

    fun getMinZoom(): Float

    fun updateMarkerPosition(marker: MapMarker, location: Location): MapMarker

    fun setOnCameraGestureListener(onCameraGestureListener: CameraGestureListener?)

    fun setOnMarkerUpdateListener(onMarkerUpdateListener: MarkerUpdateListener?)

    fun removeOverlay(unitTrace: UnitTrace)

    fun buildEventOverlay(event: UnitEvent): EventMarker
    fun moveCamera(cameraPosition: MapCameraPosition)

    /**
     * Nullable result, as is toGeoPoint for the reverse direction from screen x, y to a geo point.
     */
    fun latLngToScreen(lat: Double, lng: Double): Point?

    fun setMarkerVisible(marker: MapMarker, visible: Boolean)

    fun animateCamera(visibleRegion: VisibleRegion, padding: Int)

    fun focusOnEvent(eventMarker: EventMarker)

    fun setOnZoomChangedListener(onZoomChangedListener: ZoomListener?)

    fun removeEventOverlay(eventMarker: EventMarker)

    fun setViewportPadding(left: Int, top: Int, right: Int, bottom: Int, animate: Boolean)

    /**
     * The limits are Ints, while getZoom, getMinZoom and getMaxZoom report Floats.
     */
    fun setZoomLimits(zoomMin: Int, zoomMax: Int)

    fun getMapReadyListener(): MapReadyListener?
    fun updateOverlayItem(eventMarker: EventMarker)

    /**
     * Nullable, unlike createMarkerAt and addMarker, so callers must handle a missing my-location
     * marker.
     */
    fun createMyLocationMarker(location: Location, bitmap: Bitmap): MapMarker?

    fun setOnMarkerRemovedListener(onMarkerRemovedListener: MarkerListener?)

    fun showGeoFenceLayer(baseUrl: String, sessionId: String)
    /**
     * density is a Long here, whereas TileUrlProvider.buildTileUrlPath takes a Float density.
     */
    fun setTileLayer(layer: MapLayer, sid: String, host: String, density: Long, supportsOdometer: Boolean)

    fun toGeoPoint(x: Float, y: Float): GeoPoint?
    fun setOnPointLongClickListener(pointLongClickListener: PointLongClickListener?)
    fun setOnCameraStateListener(onCameraStateListener: CameraStateListener?)
}
