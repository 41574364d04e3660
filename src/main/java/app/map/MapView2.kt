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
import mapmodel.VisibleRegion2
import traces.UnitTrace
import fenbefen.UnitModel

/**
 * Only setBuildingsEnabled and clearSelection have default bodies, and both do nothing; every
 * other member must be implemented.
 */
interface MapView2 {
    fun createMarkerAt(latitude: Double, longitude: Double): MapMarker

    fun showMarkers(markers: List<MapMarker>)

    fun clear()
    fun setBuildingsEnabled(buildingsEnabled: Boolean) {}

    fun zoomToAll()

    fun removeMarker(marker: MapMarker)

    fun addMarker(unitModel: UnitModel, selected: Boolean): MapMarker

    fun clearOverlays()

    fun showOverlay(unitTrace: UnitTrace, startId: Int, endId: Int)

    /**
     * Every listener setter takes a nullable type, so passing null is allowed.
     */
    fun setOnCameraMovedListener(onCameraMovedListener: CameraMovedListener?)

    fun getMaxZoom(): Float

    fun setOnMapReadyListener(onMapReadyListener: MapEventListener?)

    fun setMarkerIcon(marker: MapMarker, bitmap: Bitmap)

    fun moveMarkerTo(marker: MapMarker, point: Pair<Double, Double>)

    fun setCompassEnabled(compassEnabled: Boolean)

    fun setMarkerSelected(marker: MapMarker, selected: Boolean)

    fun clearSelection() {}

    fun setMyLocationEnabled(myLocationEnabled: Boolean)

    fun showMessage(title: String, message: String)

    fun resetCamera()

    fun setScrollEnabled(scrollEnabled: Boolean)

    fun setOnMarkerClickListener(onMarkerClickListener: MarkerClickListener?)

    fun setZoom(zoom: Float)

    fun getCameraPosition(): MapCameraPosition?

    fun getVisibleRegion(): VisibleRegion2

    fun getMaxZoom2(): Float

    fun getMinZoom2(): Float

    /**
     * Returns a MapMarker, so an implementation may hand back an instance other than the one
     * passed in.
     */
    fun updateMarkerPosition(marker: MapMarker, location: Location): MapMarker

    fun setOnMapLoadedListener(onMapLoadedListener: MapLoadedListener?)

    fun setOnCameraChangeListener(onCameraChangeListener: MarkerUpdateListener?)

    fun removeOverlay(unitTrace: UnitTrace)

    fun buildEventOverlay(event: UnitEvent): EventMarker
    fun moveCamera(cameraPosition: MapCameraPosition)

    /**
     * Nullable result; callers must handle a point that cannot be mapped to the screen.
     */
    fun latLngToScreen(lat: Double, lng: Double): Point?

    fun setMarkerVisible(marker: MapMarker, visible: Boolean)

    fun animateCamera(visibleRegion: VisibleRegion2, padding: Int)

    fun removeOverlayItem(eventMarker: EventMarker)

    fun setOnLongClickListener(onLongClickListener: ZoomListener?)

    fun addOverlayItem(eventMarker: EventMarker)

    /**
     * Padding is given in left, top, right, bottom order.
     */
    fun setViewportPadding(left: Int, top: Int, right: Int, bottom: Int, animate: Boolean)

    fun scrollMapBy(dx: Int, dy: Int)

    fun getClickListener(): MarkerClickListener?
    fun updateOverlayItem(eventMarker: EventMarker)

    /**
     * May return null, so callers must check before adding or moving the marker.
     */
    fun createVehicleMarker(location: Location, bitmap: Bitmap): MapMarker?

    fun setOnVisibleRegionChangedListener(onVisibleRegionChangedListener: MarkerListener?)

    fun showNotification(title: String, message: String)
    fun setTileLayer(layer: MapLayer, sid: String, host: String, density: Long, supportsOdometer: Boolean)

    /**
     * Nullable like latLngToScreen; a screen position may give no point.
     */
    fun toGeoPoint(x: Float, y: Float): GeoPoint?
    fun setOnPointLongClickListener(pointLongClickListener: PointLongClickListener?)
    fun setOnMarkerLoadedListener(onMarkerLoadedListener: CameraStateListener?)
}
