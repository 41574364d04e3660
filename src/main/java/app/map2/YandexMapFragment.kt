/*
 * Implements BaseMapView on Yandex MapKit inside a dialog fragment: it owns one MapView, turns
 * MapMarker, UnitTrace and UnitEvent models into placemarks and polylines, and moves the camera.
 * Each map object it creates is stored back on its model (markerObject, nameObject, driversObject,
 * overlay, EventMarkerData), so the matching remove methods can find it later. Camera changes go
 * from MapKit through cameraChangeListener into onCameraMoved, which enforces the shared zoom
 * limits before it notifies the zoom, camera and gesture listeners. Most methods dereference
 * mapView with !!, so they need onCreateView to have run first.
 */
package app.map2

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import app.map.MarkerTapListener
import app.map.CameraStateListener
import app.map.MapTapListener
import app.map.CameraGestureListener
import app.map.BaseMapView
import app.map.MapReadyListener
import app.map.MarkerListener
import app.map.MarkerUpdateListener
import app.map.PointLongClickListener
import app.map.ZoomListener
import controller.BaseDialogFragment
import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon_client.R
import com.yandex.mapkit.Animation
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.ScreenPoint
import com.yandex.mapkit.ScreenRect
import com.yandex.mapkit.geometry.BoundingBoxHelper
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Polyline
import com.yandex.mapkit.geometry.geo.Projection
import com.yandex.mapkit.geometry.geo.Projections
import com.yandex.mapkit.images.DefaultImageUrlProvider
import com.yandex.mapkit.layers.Layer
import com.yandex.mapkit.layers.LayerOptions
import com.yandex.mapkit.logo.Alignment
import com.yandex.mapkit.logo.HorizontalAlignment
import com.yandex.mapkit.logo.VerticalAlignment
import com.yandex.mapkit.map.CameraListener
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.CameraUpdateReason
import com.yandex.mapkit.map.IconStyle
import com.yandex.mapkit.map.InputListener
import com.yandex.mapkit.map.Map
import com.yandex.mapkit.map.MapObject
import com.yandex.mapkit.map.MapObjectTapListener
import com.yandex.mapkit.map.PlacemarkMapObject
import com.yandex.mapkit.map.PolylineMapObject
import com.yandex.mapkit.mapview.MapView
import com.yandex.mapkit.tiles.UrlProvider
import com.yandex.mapkit.traffic.TrafficLayer
import com.yandex.runtime.image.ImageProvider
import eventicons.EventIconFactory
import layers.MapLayer
import mapmodel.EventMarker
import mapmodel.EventMarkerData
import mapmodel.EventType
import mapmodel.GeoPoint
import mapmodel.MapCameraPosition
import mapmodel.MapMarker
import mapmodel.VisibleRegion
import ui.ViewUtils
import traces.UnitTrace
import fenbefen.UnitModel

/**
 * Each setOn... method holds one listener, so a second registration replaces the first and passing
 * null unregisters it.
 */
class YandexMapFragment : BaseDialogFragment(), BaseMapView {

    /**
     * Null until onCreateView inflates the layout and looks the view up.
     */
    private var mapView: MapView? = null
    private var mapReadyListener: MapReadyListener? = null
    private var mapTapHandler: MapTapListener? = null
    private var longTapHandler: PointLongClickListener? = null
    private var cameraListener: CameraStateListener? = null
    private var markerListener: MarkerListener? = null
    private var markerUpdateListener: MarkerUpdateListener? = null
    private var unitTapListener: MarkerTapListener? = null
    private var gestureListener: CameraGestureListener? = null
    private var zoomListener: ZoomListener? = null

    private var gesturesEnabled = true
    private var showDriverLabels = false
    private var showUnitNames = false
    /**
     * Starts at -1 so that the first camera callback always counts as a zoom change and fires
     * zoomListener.
     */
    private var lastZoom = -1f
    /**
     * Rebuilt by showGeoFenceLayer for each base URL and session, then handed to the geofence
     * layer.
     */
    private var tileUrlProvider: UrlProvider? = null
    private val imageUrlProvider = DefaultImageUrlProvider()
    /**
     * Spherical Mercator is the tile projection passed to addLayer for the geofence tiles.
     */
    private var projection: Projection = Projections.getSphericalMercator()
    /**
     * Top inset saved by setViewportPadding; the focus rects in showMarkers, moveCamera,
     * focusOnPoints and focusOnPointsWithPadding start this far down.
     */
    private var topPadding = 0
    private var initialFocusDone = false

    /**
     * Puts the logo at bottom left, jumps the camera to 0, 0 at zoom 3 with no animation, attaches
     * the camera and input listeners, schedules the ready callback and clears any leftover map
     * objects.
     */
    private fun setupMap(view: View) {
        mapView = view.findViewById(R.id.mapView)
        mapView?.map?.logo?.setAlignment(Alignment(HorizontalAlignment.LEFT, VerticalAlignment.BOTTOM))
        val startCamera = CameraPosition(
            toPoint(0.0, 0.0),
            3f,
            0f,
            0f
        )
        mapView?.map?.move(startCamera, Animation(Animation.Type.SMOOTH, 0f), null)
        mapView?.map?.addCameraListener(cameraChangeListener)
        mapView?.map?.addInputListener(inputListener)

        // Posted so the map-ready listener runs after onCreateView returns and the view is attached,
        // not during inflation.
        view.postDelayed({
            notifyReady()
        }, 10)
        mapView?.map?.mapObjects?.clear()
    }

    /**
     * Fires the map-ready listener only while initialFocusDone is false.
     */
    private fun notifyReady() {
        if (!initialFocusDone) {
            getMapReadyListener()?.onMapReady()
        }
    }

    /**
     * Read-only access to the handler set by setOnMapTapListener.
     */
    val mapTapHandlerProperty: MapTapListener?
        get() = mapTapHandler

    override fun createMarkerAt(latitude: Double, longitude: Double): MapMarker {
        return MapMarker.fromCoordinates(latitude, longitude)
    }

    /**
     * Fits the camera to the bounding box of all markers. An empty list leaves the camera where it
     * is. The focus rect is inset on every side by the center_on_map_padding dimension, and the
     * top edge also moves down by topPadding, so the markers are framed below any top overlay.
     */
    override fun showMarkers(unitMarkers: List<MapMarker>) {
        if (unitMarkers.isEmpty()) return
        val list = unitMarkers.map { Point(it.latitude, it.longitude) }
        val padding = resources!!.getDimension(R.dimen.center_on_map_padding).toInt()
        mapView!!.setFocusRect(
            ScreenRect(
                ScreenPoint(padding.toFloat(), topPadding + padding.toFloat()),
                ScreenPoint(mapView!!.width() - padding.toFloat(), mapView!!.height() - padding.toFloat())
            )
        )
        mapView!!.map.move(
            mapView!!.map.cameraPosition(BoundingBoxHelper.getBounds(Polyline(list))),
            Animation(Animation.Type.SMOOTH, 0f),
            null)
    }

    /**
     * Zooms in one level over 0.3 s, then reports coordinates 0, 0 with the zoom read through
     * getZoom.
     */
    override fun zoomIn() {
        val map = mapView!!.map
        val startCamera = CameraPosition(
            map.cameraPosition.target,
            map.cameraPosition.zoom + 1,
            map.cameraPosition.azimuth,
            map.cameraPosition.tilt
        )
        map.move(startCamera, Animation(Animation.Type.SMOOTH, 0.3f), null)
        cameraListener?.onCameraChanged(
            0.0,
            0.0,
            getZoom(),
            0f
        )
    }

    override fun setOnCameraGestureListener(listener: CameraGestureListener?) {
        gestureListener = listener
    }

    /**
     * Creates the traffic layer for this view's map window and stores it in the companion,
     * replacing any earlier one, before setupMap wires up the map.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.controller_yandex_map, container, false)
        mapView = view.findViewById(R.id.mapView)
        trafficLayer = MapKitFactory.getInstance().createTrafficLayer(mapView!!.mapWindow)
        setupMap(view)
        // The start here pairs with the stop in onDestroyView; onActivityStarted and
        // onActivityStopped form a second pair.
        MapKitFactory.getInstance().onStart()
        mapView!!.onStart()
        try {
            // Night mode follows the system uiMode. If the activity is missing, !! throws; the
            // exception is printed and the map keeps its default mode.
            val currentNightModeConfig = activity!!.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            mapView!!.map.isNightModeEnabled = currentNightModeConfig == Configuration.UI_MODE_NIGHT_YES
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
        return  view
    }

    /**
     * Does nothing before onCreateView has created the traffic layer, and any error from the layer
     * is swallowed.
     */
    override fun setTrafficEnabled(enabled: Boolean) {
        try {
            trafficLayer?.isTrafficVisible = enabled
        } catch (ignored: Exception) {
        }
    }

    /**
     * Removes the shared geofence layer and nulls it, so the next showGeoFenceLayer starts fresh.
     * Errors during removal are logged and the reference is still dropped.
     */
    override fun removeGeoFenceLayer() {
        if (geofenceLayer?.isValid == true) {
            try  {
                geofenceLayer!!.clear()
                geofenceLayer!!.remove()
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
            geofenceLayer = null
        }
    }

    /**
     * Listeners come off before the objects are cleared and before the view and MapKit are
     * stopped, so no camera or tap callback reaches the fragment while it tears down. The mapView
     * reference itself is kept.
     */
    override fun onDestroyView(v: View) {
        mapView?.map?.removeCameraListener(cameraChangeListener)
        mapView?.map?.removeInputListener(inputListener)
        mapView?.map?.mapObjects?.clear()
        mapView?.onStop()
        MapKitFactory.getInstance().onStop()
        super.onDestroyView(v)
    }

    /**
     * All three placemarks that setMarkerIcon may have stored are removed; removeMapObject skips
     * any that were never created. markerListener is told after the removal.
     */
    override fun removeMarker(unitMarker: MapMarker) {
        removeMapObject(unitMarker.markerObject)
        removeMapObject(unitMarker.driversObject)
        removeMapObject(unitMarker.nameObject)
        markerListener?.onMarkerRemoved(unitMarker)
    }

    /**
     * Builds only the model. No placemark exists until setMarkerIcon is called with a bitmap for
     * it.
     */
    override fun addMarker(
        unit: UnitModel,
        myLocation: Boolean
    ): MapMarker {
        return MapMarker.create(unit)
    }

    /**
     * Zooms out one level over 0.3 s, then reports 0, 0 and the zoom read through getZoom.
     */
    override fun zoomOut() {
        val map = mapView!!.map
        val startCamera = CameraPosition(
            map.cameraPosition.target,
            map.cameraPosition.zoom - 1,
            map.cameraPosition.azimuth,
            map.cameraPosition.tilt
        )
        map.move(startCamera, Animation(Animation.Type.SMOOTH, 0.3f), null)
        cameraListener?.onCameraChanged(
            0.0,
            0.0,
            getZoom(),
            0f
        )
    }

    /**
     * Draws the trace as two stacked polylines over the same points: a wider one at 2.7 dp (z 26)
     * and a thinner one at 0.9 dp (z 27) on top of it. Nothing is drawn for an empty trace,
     * without a map, or below zoom 13. The two polylines are stored in unitTrace.overlay so
     * removeOverlay can delete them.
     */
    override fun showOverlay(
        unitTrace: UnitTrace,
        colorTo: Int,
        colorFrom: Int
    ) {
        if (unitTrace.segments.isEmpty()) return
        val map = mapView?.map ?: return
        if (map.cameraPosition.zoom < 13f) return
        val objectsList = mutableListOf<PolylineMapObject>()
        val pointList = mutableListOf<Point>()
        val colorsTo = mutableListOf<Int>()
        val colorsFrom = mutableListOf<Int>()
        val colorsPosition = mutableListOf<Int>()

        // Each following segment is drawn more transparent
        var alpha = 0x00ff
        var index = 1
        // Every point gets a palette slot and a color pair carrying its segment's current alpha.
        // colorsPosition numbers the points 1, 2, 3, ... across all segments.
        for ((_, list) in unitTrace.segments) {
            for (it in list) {
                pointList.add(
                    Point(it.latitude, it.longitude)
                )
                colorsTo.add(ColorUtils.setAlphaComponent(colorTo, alpha))
                colorsFrom.add(ColorUtils.setAlphaComponent(colorFrom, alpha))
                colorsPosition.add(index)
                index++
            }
            // Alpha steps down per segment, not per point: 255, 238, 221, ... so the 15th segment
            // draws at 17, and the 16th and any later one at 0.
            alpha = maxOf(alpha - 17, 0)
        }


        // A polyline of n points has n - 1 stroke sections, so the last index is dropped. With 3
        // points, [1, 2, 3] becomes [1, 2].
        if (colorsPosition.isNotEmpty()) {
            colorsPosition.removeAt(colorsPosition.lastIndex)
        }
        val polylineTo = mapView?.map?.mapObjects?.addPolyline(Polyline(pointList))
        polylineTo?.let {
            // Section i uses palette index i + 1. Here index i + 1 holds colorsFrom[i], so with 3
            // points section 0 gets the color of point 0 and section 1 the color of point 1.
            it.setStrokeColors(colorsPosition)
            colorsFrom.forEachIndexed { index, color ->
                it.setPaletteColor(index + 1, color)
            }

            it.strokeWidth = ViewUtils.dpToPx(2.6999998f).toFloat()
            it.zIndex = 26f
            objectsList.add(it)
        }

        val polylineFrom = mapView?.map?.mapObjects?.addPolyline(Polyline(pointList))
        polylineFrom?.let {
            it.setStrokeColors(colorsPosition)
            // Here palette index i holds colorsTo[i], so section i (index i + 1) takes colorsTo[i
            // + 1]. With 3 points, section 0 gets the color of point 1 and section 1 the color of
            // point 2.
            colorsTo.forEachIndexed { index, color ->
                it.setPaletteColor(index, color)
            }

            it.strokeWidth = ViewUtils.dpToPx(0.9f).toFloat()
            it.zIndex = 27f
            objectsList.add(it)
        }

        unitTrace.overlay = TracePolylines(
            objectsList
        )
    }

    override fun setOnMarkerTapListener(unitTapListener: MarkerTapListener?) {
        this.unitTapListener = unitTapListener
    }


    /**
     * The stored limit from setZoomLimits wins over the map's own maximum.
     */
    override fun getMaxZoom(): Float {
        return maxZoomLimit?.toFloat() ?: mapView!!.map.maxZoom
    }

    override fun setOnMapTapListener(mapReadyListener: MapTapListener?) {
        this.mapTapHandler = mapReadyListener
    }

    /**
     * Adds a new placemark at the marker's coordinates with the bitmap, then, depending on the
     * visibility flags, a unit-name label and a drivers label. All three are stored on the marker
     * for moveMarkerTo and removeMarker. Only the icon gets a tap listener, and its userData
     * carries the marker id that markerTapListener reports. A selected marker draws at z 27, above
     * the others at z 26. The activity must be attached.
     */
    override fun setMarkerIcon(
        unitMarker: MapMarker,
        bitmapDescriptor: Bitmap
    ) {
        val placemark = mapView?.map?.mapObjects?.addPlacemark(toPoint(unitMarker.latitude, unitMarker.longitude))!!
        placemark.setIcon(ImageProvider.fromBitmap(bitmapDescriptor))
        placemark.userData = unitMarker.id
        placemark.zIndex = if (unitMarker.isSelected) 27f else 26f
        placemark.addTapListener(markerTapListener)
        // Anchor 0.5, 0.5 centers the icon on the point. Flat makes it lie on the map surface, so
        // it tilts and rotates with the map.
        placemark.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.5f)).setFlat(true))
        unitMarker.markerObject = placemark

        // Labels get a dark outline color in night mode and white otherwise.
        val isDarkMode = activity!!.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        val outlineColor = if (isDarkMode) {
            ViewUtils.colorFromRes(activity!!, R.color.unit_name_dark_outline)
        } else {
            Color.WHITE
        }

        if (showUnitNames) {
            val placemark = mapView?.map?.mapObjects?.addPlacemark(toPoint(unitMarker.latitude, unitMarker.longitude))!!
            placemark.setIcon(
                ImageProvider.fromBitmap(ViewUtils.textToBitmap(
                    unitMarker.name,
                    activity!!.resources.displayMetrics.density,
                    ViewUtils.colorFromRes(activity!!, R.color.colorPrimary),
                    outlineColor
                )))
            placemark.zIndex = if (unitMarker.isSelected) 27f else 26f
            // A y anchor of -1.8 places the label below the point, clear of the centered icon.
            placemark.setIconStyle(IconStyle().setAnchor(PointF(0.5f, -1.8f)))
            unitMarker.nameObject = placemark
        }

        if (!unitMarker.drivers.isNullOrEmpty() && showDriverLabels) {
            val drivers = unitMarker.drivers
            val placemark = mapView?.map?.mapObjects?.addPlacemark(toPoint(unitMarker.latitude, unitMarker.longitude))!!
            // One driver shows that driver's entry; more than one shows a count plus the
            // map_drivers string, e.g. 3 drivers give "3 " followed by that string.
            val text = if (drivers?.size == 1) {
                drivers.first()
            } else {
                drivers?.size.toString() + " " + activity?.getString(R.string.map_drivers)
            }
            placemark.setIcon(
                ImageProvider.fromBitmap(ViewUtils.textToBitmap(
                    text,
                    activity!!.resources.displayMetrics.density,
                    ViewUtils.colorFromRes(activity!!, R.color.colorPrimary),
                    outlineColor
                )))
            placemark.zIndex = if (unitMarker.isSelected) 27f else 26f
            when {
                // When the name label is also shown, the drivers label drops to anchor -2.8, one
                // step below the name at -1.8, so the two stack instead of overlapping.
                showUnitNames -> placemark.setIconStyle(IconStyle().setAnchor(PointF(0.5f, -2.8f)))
                else -> placemark.setIconStyle(IconStyle().setAnchor(PointF(0.5f, -1.8f)))
            }
            unitMarker.driversObject = placemark
        }

        markerUpdateListener?.onMarkerUpdated(unitMarker)
    }



    /**
     * Each of the three placemarks is moved in its own try block, so a failure on one does not
     * stop the others. A stored object that is not a PlacemarkMapObject is skipped. The
     * MapMarker's own latitude and longitude are left as they were.
     */
    override fun moveMarkerTo(
        unitMarkerFrom: MapMarker,
        position: Pair<Double, Double>
    ) {
        val marker = unitMarkerFrom.markerObject
        val driversLabel = unitMarkerFrom.driversObject
        val nameLabel = unitMarkerFrom.nameObject

        try {
            (marker as? PlacemarkMapObject)?.let {
                it.geometry = toPoint(position.first, position.second)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            (driversLabel as? PlacemarkMapObject)?.let {
                it.geometry = toPoint(position.first, position.second)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            (nameLabel as? PlacemarkMapObject)?.let {
                it.geometry = toPoint(position.first, position.second)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        markerUpdateListener?.onMarkerUpdated(unitMarkerFrom)
    }


    override fun setUnitNamesVisible(enabled: Boolean) {
        showUnitNames = enabled
    }

    /**
     * With zoomIn the camera goes to zoom 16; otherwise the zoom stays. Azimuth and tilt are kept,
     * and the move has no animation time.
     */
    override fun centerOnMarker(
        unitMarker: MapMarker,
        zoomIn: Boolean
    ) {
        val map = mapView!!.map
        val startCamera = CameraPosition(
            toPoint(unitMarker.latitude, unitMarker.longitude),
            if (zoomIn) 16f else map.cameraPosition.zoom,
            map.cameraPosition.azimuth,
            map.cameraPosition.tilt
        )
        mapView?.map?.move(startCamera, Animation(Animation.Type.SMOOTH, 0f), null)
    }

    override fun clearSelection() {
        super<BaseMapView>.clearSelection()
    }

    /**
     * Only zoom and scroll gestures change here; rotate and tilt gestures keep their settings. The
     * view's clickable flag follows the same value.
     */
    override fun setGesturesEnabled(enabled: Boolean) {
        gesturesEnabled = enabled
        mapView?.map?.isZoomGesturesEnabled = enabled
        mapView?.map?.isScrollGesturesEnabled = enabled
        mapView?.isClickable = enabled
    }

    /**
     * Tears down any current geofence layer before building a new one for this URL and session.
     */
    override fun showGeoFences(
        baseUrl: String,
        sessionId: String
    ) {
        removeGeoFenceLayer()
        showGeoFenceLayer(baseUrl, sessionId)
    }

    /**
     * Jumps to a fixed target at zoom 4 over 0.3 s, keeping the current azimuth and tilt.
     */
    override fun resetCamera() {
        val map = mapView!!.map
        val startCamera = CameraPosition(
            toPoint(51.4934,0.0098),
            4f,
            map.cameraPosition.azimuth,
            map.cameraPosition.tilt
        )
        mapView?.map?.move(startCamera, Animation(Animation.Type.SMOOTH, 0.3f), null)
    }

    override fun setDriverLabelsVisible(enabled: Boolean) {
        showDriverLabels = enabled
    }

    override fun setOnMapReadyListener(listener: MapReadyListener?) {
        mapReadyListener = listener
    }

    /**
     * Rotates to the given azimuth over 0.3 s and sets tilt to 0. Target and zoom stay. Without a
     * map it does nothing.
     */
    override fun setAzimuth(azimuth: Float) {
        val cam = mapView?.map?.cameraPosition ?: return
        val camAnim = CameraPosition(
            cam.target,
            cam.zoom,
            azimuth,
            0f
        )
        mapView!!.map.move(camAnim, Animation(Animation.Type.SMOOTH, 0.3f), null)
    }

    /**
     * Without a map this returns a MapCameraPosition with its default field values.
     */
    override fun getCameraPosition(): MapCameraPosition {
        val camPos = MapCameraPosition()
        mapView?.map?.cameraPosition?.let {
            camPos.latitude = it.target.latitude
            camPos.longitude = it.target.longitude
            camPos.azimuth = it.azimuth
            camPos.zoom = it.zoom
        }
        return camPos
    }

    /**
     * Throws NullPointerException when the view or map does not exist yet.
     */
    override fun getVisibleRegion(): VisibleRegion {
        return mapView?.map?.visibleRegion!!.let {
            VisibleRegion(GeoPoint(it.bottomLeft.latitude, it.bottomLeft.longitude), GeoPoint(it.topRight.latitude, it.topRight.longitude))
        }
    }

    /**
     * Returns 0 when there is no map to read from.
     */
    override fun getZoom(): Float {
        return mapView?.map?.cameraPosition?.zoom ?: 0f
    }

    /**
     * Updates the model coordinates first, then moves the placemark if one is attached. Name and
     * driver labels are not moved here.
     */
    override fun updateMarkerPosition(
        myLocationMarker: MapMarker,
        currentLocation: Location
    ) : MapMarker {
        myLocationMarker.latitude = currentLocation.latitude
        myLocationMarker.longitude = currentLocation.longitude
        if (myLocationMarker.markerObject != null && myLocationMarker.markerObject is PlacemarkMapObject) {
            (myLocationMarker.markerObject as PlacemarkMapObject).geometry = toPoint(
                currentLocation.latitude,
                currentLocation.longitude
            )
        }
        return myLocationMarker
    }

    override fun setOnMarkerUpdateListener(listener: MarkerUpdateListener?) {
        markerUpdateListener = listener
    }

    /**
     * Deletes the two polylines that showOverlay stored on the trace. A trace whose overlay is not
     * TracePolylines is left as it is.
     */
    override fun removeOverlay(unitTrace: UnitTrace) {
        val polylines = unitTrace.overlay as? TracePolylines
        polylines?.polylines?.forEach { removeMapObject(it) }
    }

    /**
     * TRIP and TOTAL events become a visible start/finish route, SPEEDING becomes a red track with
     * hidden end icons, and every other type becomes a single icon marker.
     */
    override fun buildEventOverlay(event: UnitEvent): EventMarker {
        return if (EventType.from(event.type) == EventType.TRIP ||
            EventType.from(event.type) == EventType.TOTAL) {
            createTripRoute(event)
        } else if (EventType.from(event.type) == EventType.SPEEDING) {
            createSpeedingRoute(event)
        }else {
            createTheftMarker(event)
        }
    }

    /**
     * Unlike showMarkers, the focus rect here is inset only at the top, by topPadding. Tilt is
     * forced to 0.
     */
    override fun moveCamera(mapCameraPosition: MapCameraPosition) {
        val camAnim = CameraPosition(
            toPoint(mapCameraPosition.latitude, mapCameraPosition.longitude),
            mapCameraPosition.zoom,
            mapCameraPosition.azimuth,
            0f
        )
        mapView!!.setFocusRect(
            ScreenRect(
                ScreenPoint(0f, topPadding.toFloat()),
                ScreenPoint(mapView!!.width().toFloat(), mapView!!.height().toFloat())
            )
        )
        mapView?.map?.move(camAnim, Animation(Animation.Type.SMOOTH, 0f), null)
    }

    /**
     * A missing window, or a null result from worldToScreen, ends in NullPointerException. Pixel
     * coordinates are truncated toward zero.
     */
    override fun latLngToScreen(lat: Double, lng: Double): android.graphics.Point {
        val point =  mapView?.mapWindow?.worldToScreen(toPoint(lat, lng)) ?:
                throw NullPointerException()
        return android.graphics.Point(point.x.toInt(), point.y.toInt())
    }

    /**
     * Same camera move as centerOnMarker: zoom 16 when visible is true, else the current zoom.
     */
    override fun setMarkerVisible(
        marker: MapMarker,
        visible: Boolean
    ) {
        val map = mapView!!.map
        val startCamera = CameraPosition(
            toPoint(marker.latitude, marker.longitude),
            if (visible) 16f else map.cameraPosition.zoom,
            map.cameraPosition.azimuth,
            map.cameraPosition.tilt
        )
        mapView!!.map.move(startCamera, Animation(Animation.Type.SMOOTH, 0f), null)
    }

    /**
     * The region's two corners are framed after a 200 ms delay. If the display height or width,
     * minus the padding, is under 80 dp, the camera stays where it is.
     */
    override fun animateCamera(displayRegion: VisibleRegion, padding: Int) {
        val displayMetrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels - padding
        val width = displayMetrics.widthPixels - padding
        if (height < ViewUtils.dpToPxInt(80f) || width < ViewUtils.dpToPxInt(80f)) return

        val list = mutableListOf<Point>()
        list.add(displayRegion.topRight.let {
            toPoint(it.latitude, it.longitude)
        })
        list.add(displayRegion.bottomLeft.let {
            toPoint(it.latitude, it.longitude)
        })
        mapView!!.postDelayed({
            focusOnPoints(padding, list)
        }, 200)
    }

    /**
     * An event with no end marker is shown at zoom 16, centered on its single icon, with azimuth
     * and tilt reset. Otherwise the camera frames the start, the end and every track point after a
     * 100 ms delay. Any failure, such as a track that is not a PolylineMapObject, is printed and
     * the camera stays where it is.
     */
    override fun focusOnEvent(eventMarker: EventMarker) {
        if (eventMarker.data.marker !is PlacemarkMapObject) return
        try {
            if (eventMarker.data.endMarker == null) {
                val placemark = eventMarker.data.marker
                val camAnim = CameraPosition(
                    placemark.geometry,
                    16f,
                    0f,
                    0f
                )
                mapView!!.map.move(camAnim, Animation(Animation.Type.SMOOTH, 0f), null)
            }
            else {
                if (eventMarker.data.endMarker !is PlacemarkMapObject) return
                val list = mutableListOf<Point>()
                list.add(
                    eventMarker.data.marker.geometry
                )
                list.add(
                    eventMarker.data.endMarker.geometry
                )
                eventMarker.data.track?.let {
                    val track = (it as PolylineMapObject).geometry.points
                    track.forEach { point ->
                        list.add(point)
                    }
                }
                val padding = resources!!.getDimension(R.dimen.center_on_map_padding).toInt()
                mapView!!.postDelayed({
                    focusOnPointsWithPadding(padding, list)
                }, 100)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setOnZoomChangedListener(listener: ZoomListener?) {
        zoomListener = listener
    }

    override fun updateOverlayItem(model: EventMarker) {

    }

    override fun setOnPointLongClickListener(listener: PointLongClickListener?) {
        longTapHandler = listener
    }

    /**
     * Clears all three parts of the event overlay; parts that are null are skipped by
     * removeMapObject.
     */
    override fun removeEventOverlay(eventMarker: EventMarker) {
        removeMapObject(eventMarker.data.marker)
        removeMapObject(eventMarker.data.endMarker)
        removeMapObject(eventMarker.data.track)
    }

    /**
     * If the space left after removing top and bottom padding is under 150 dp high, or the space
     * left after left and right padding is under 80 dp wide, nothing changes, including
     * topPadding. Otherwise the bottom inset goes onto the view as padding and the top inset is
     * kept in topPadding for later focus rects.
     */
    override fun setViewportPadding(
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        isSmallPort: Boolean
    ) {
        val displayMetrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels - top - bottom
        val width = displayMetrics.widthPixels - left - right
        if (height < ViewUtils.dpToPxInt(150f) || width < ViewUtils.dpToPxInt(80f)) return
        mapView?.setPadding(0, 0, 0, bottom)
        topPadding = top
    }

    /**
     * The limits are stored in the companion even when no map exists, and they are enforced later
     * by onCameraMoved. With a map, the current zoom is clamped at once without animation. For
     * example, limits 3 to 17 with the camera at zoom 18 move it to 17.
     */
    override fun setZoomLimits(zoomMin: Int, zoomMax: Int) {
        minZoomLimit = zoomMin
        maxZoomLimit = zoomMax
        val cam = mapView?.map?.cameraPosition ?: return

        if (cam.zoom > maxZoomLimit!!.toFloat()) {
            val camAnim = CameraPosition(
                cam.target,
                maxZoomLimit!!.toFloat(),
                cam.azimuth,
                cam.tilt
            )
            mapView!!.map.move(camAnim)
        }

        // Both checks compare against the zoom read before the first move.
        if (cam.zoom < minZoomLimit!!.toFloat()) {
            val camAnim = CameraPosition(
                cam.target,
                minZoomLimit!!.toFloat(),
                cam.azimuth,
                cam.tilt
            )
            mapView!!.map.move(camAnim)
        }
    }

    override fun getMinZoom(): Float {
        return minZoomLimit?.toFloat() ?: mapView!!.map.minZoom
    }

    override fun getMapReadyListener(): MapReadyListener? {
        return mapReadyListener
    }

    /**
     * The id is -1 and the text fields are empty strings. The placemark gets no tap listener or
     * userData, so taps on it never reach unitTapListener.
     */
    override fun createMyLocationMarker(currentLocation: Location, myLocationBitmap: Bitmap): MapMarker {
        val marker = MapMarker(
            -1L,
            currentLocation.latitude,
            currentLocation.longitude,
            "",
            ""
        )
        val placemark = mapView?.map?.mapObjects?.addPlacemark(toPoint(marker.latitude, marker.longitude))!!
        placemark.setIcon(ImageProvider.fromBitmap(myLocationBitmap))
        placemark.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.5f)).setFlat(true))
        marker.markerObject = placemark

        return marker
    }

    override fun setOnMarkerRemovedListener(listener: MarkerListener?) {
        markerListener = listener
    }

    /**
     * Any current layer is cleared and removed first; its errors are printed and the reference is
     * still dropped. The new layer is added under the id "geofence", with cacheable PNG tiles from
     * a fresh MapTileUrlProvider.
     */
    override fun showGeoFenceLayer(baseUrl: String, sessionId: String) {
        if (geofenceLayer?.isValid == true) {
            try  {
                geofenceLayer!!.clear()
                geofenceLayer!!.remove()
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
            geofenceLayer = null
        }

        tileUrlProvider = MapTileUrlProvider(baseUrl, sessionId)
        geofenceLayer = mapView!!.map.addLayer(
            "geofence",
            "image/png",
            LayerOptions().setCacheable(true),
            tileUrlProvider!!,
            imageUrlProvider, projection)
        geofenceLayer?.invalidate("")
    }

    /**
     * Clears every map object: unit markers, name and driver labels, traces and event overlays.
     * Callers must add them again afterwards.
     */
    override fun setTileLayer(
        mapLayer: MapLayer,
        host: String,
        sessionId: String,
        vendorId: Long,
        isOffline: Boolean
    ) {
        mapView?.map?.mapObjects?.clear()
    }

    /**
     * Returns null when there is no map window or when screenToWorld gives no point for that
     * screen position.
     */
    override fun toGeoPoint(x: Float, y: Float): GeoPoint? {
        val point = mapView?.mapWindow?.screenToWorld(ScreenPoint(x, y))
        return point?.let { GeoPoint(it.latitude, it.longitude) }
    }

    /**
     * MapKit starts before the view; onActivityStopped stops them in the reverse order.
     */
    override fun onActivityStarted(activity: Activity) {
        super.onActivityStarted(activity)
        MapKitFactory.getInstance().onStart()
        mapView!!.onStart()
    }

    override fun setOnCameraStateListener(listener: CameraStateListener?) {
        cameraListener = listener
    }

    override fun onActivityStopped(activity: Activity) {
        mapView!!.onStop()
        MapKitFactory.getInstance().onStop()
        super.onActivityStopped(activity)
    }

    /**
     * These accessors expose the listeners stored by the setOn... methods.
     */
    fun getCameraListenerProperty(): CameraStateListener? {
        return cameraListener
    }

    fun getLongTapHandlerProperty(): PointLongClickListener? {
        return longTapHandler
    }

    fun getGestureListenerProperty(): CameraGestureListener? {
        return gestureListener
    }

    fun getZoomListenerProperty(): ZoomListener? {
        return zoomListener
    }

    fun getUnitTapListenerProperty(): MarkerTapListener? {
        return unitTapListener
    }

    fun getMarkerListenerProperty(): MarkerListener? {
        return markerListener
    }

    fun getMarkerUpdateListenerProperty(): MarkerUpdateListener? {
        return markerUpdateListener
    }

    /**
     * Kept in a field because MapKit holds listeners only by weak reference. Reports the userData
     * set in setMarkerIcon, and returns true so the tap counts as handled.
     */
    private val markerTapListener = MapObjectTapListener { mapObject, point ->
        unitTapListener?.onMarkerTap(mapObject.userData)
        true
    }

    private val inputListener = object : InputListener {
        override fun onMapTap(map: Map, point: Point) {
            mapTapHandler?.onMapTap()
        }

        override fun onMapLongTap(map: Map, point: Point) {
            // The zoom is truncated to an integer before it is passed on, e.g. 14.7 becomes 14.
            val zoom = mapView!!.map?.cameraPosition?.zoom?.toInt() ?: 0
            longTapHandler?.onPointLongClick(point.latitude, point.longitude, zoom)
        }
    }

    /**
     * Runs on every camera update from MapKit and passes the position and the reason to
     * onCameraMoved.
     */
    private val cameraChangeListener = CameraListener { _, cameraPosition, cameraUpdateReason, _ ->
        onCameraMoved(cameraPosition, cameraUpdateReason)
    }

    /**
     * A zoom outside the shared limits is pulled back to the nearest limit with no animation, and
     * the method returns without notifying anyone. Only an in-range position reaches the
     * listeners. For example, with a max of 17 a pinch to 17.4 is moved to 17 and not reported.
     * zoomListener fires only when the zoom differs from the last reported one, cameraListener
     * fires on every in-range update, and gestureListener fires only for updates caused by
     * gestures.
     */
    private fun onCameraMoved(cameraPosition: CameraPosition, cameraUpdateReason: CameraUpdateReason) {
        maxZoomLimit?.let { limit ->
            if (cameraPosition.zoom > limit) {
                val camPosAnim = CameraPosition(
                    cameraPosition.target,
                    limit.toFloat(),
                    cameraPosition.azimuth,
                    cameraPosition.tilt
                )

                mapView!!.map.move(camPosAnim)
                return
            }
        }

        minZoomLimit?.let { limit ->
            if (cameraPosition.zoom < limit) {
                val camPosAnim = CameraPosition(
                    cameraPosition.target,
                    limit.toFloat(),
                    cameraPosition.azimuth,
                    cameraPosition.tilt
                )

                mapView!!.map.move(camPosAnim)
                return
            }
        }

        if (lastZoom != cameraPosition.zoom) {
            zoomListener?.onZoomChanged()
            lastZoom = cameraPosition.zoom
        }

        cameraListener?.onCameraChanged(
            cameraPosition.target.latitude,
            cameraPosition.target.longitude,
            cameraPosition.zoom,
            cameraPosition.azimuth)

        if (cameraUpdateReason == CameraUpdateReason.GESTURES) {
            gestureListener?.onCameraGesture()
        }
    }

    /**
     * Takes Any? because the marker and event fields hold untyped objects. Null and non-MapObject
     * values are skipped, and removal errors are printed.
     */
    private fun removeMapObject(mapObject: Any?) {
        try {
            if (mapObject != null && mapObject is MapObject)
                mapView?.map?.mapObjects?.remove(mapObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun toPoints(positions: List<Position>): List<Point> {
        return positions.map {
            Point(it.latitude, it.longitude)
        }
    }

    private fun toPoint(latitude: Double, longitude: Double): Point {
        return Point(latitude, longitude)
    }

    /**
     * Needs event.from with a non-null latitude and longitude, or !! throws. THEFT and FUELING
     * events use latDiff and lonDiff instead, but only when both are present. The result has no
     * end marker, so focusOnEvent centers on the icon alone.
     */
    private fun createTheftMarker(event: UnitEvent): EventMarker {
        var lat = event.from!!.latitude!!
        var lon = event.from!!.longitude!!
        if (EventType.from(event.type) == EventType.THEFT ||
            EventType.from(event.type) == EventType.FUELING) {
            if (event.latDiff != null && event.lonDiff != null) {
                lat = event.latDiff!!
                lon = event.lonDiff!!
            }
        }

        val placemark = mapView?.map?.mapObjects?.addPlacemark(Point(lat, lon))!!
        placemark.setIcon(ImageProvider.fromBitmap(EventIconFactory.createIcon(
            activity!!, event
        )))
        // The 0.9 anchor puts the map point near the bottom of the icon.
        placemark.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.9f)))

        return EventMarker(EventMarkerData(
            placemark
        ))
    }

    /**
     * event.track must be non-empty, because first() and last() throw otherwise. The start and
     * finish icons are created hidden, so only the red 0.9 dp track is visible. At z 28 it draws
     * above trace polylines (z 26 and 27).
     */
    private fun createSpeedingRoute(event: UnitEvent): EventMarker {
        val start = event.track.first()
        val end = event.track.last()
        val startPoint = mapView?.map?.mapObjects?.addPlacemark(toPoint(start.latitude, start.longitude))
        startPoint?.setIcon(ImageProvider.fromBitmap(ViewUtils.drawableToBitmap(activity!!, R.drawable.ic_route_start)))
        startPoint?.isVisible = false
        startPoint?.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.9f)))
        val endPoint = mapView?.map?.mapObjects?.addPlacemark(toPoint(end.latitude, end.longitude))
        endPoint?.setIcon(ImageProvider.fromBitmap(ViewUtils.drawableToBitmap(activity!!, R.drawable.ic_route_finish)))
        endPoint?.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.9f)))
        endPoint?.isVisible = false

        val points = mutableListOf<Point>()
        points.addAll(toPoints(event.track))
        val track = mapView?.map?.mapObjects?.addPolyline(Polyline(points))
        track?.strokeColor = ContextCompat.getColor(activity!!, R.color.background_critical)
        track?.strokeWidth = ViewUtils.dpToPx(0.9f).toFloat()
        track?.zIndex = 28f

        return EventMarker(EventMarkerData(
            startPoint!!, endPoint, track
        ))
    }

    /**
     * Same shape as createSpeedingRoute, but the start and finish icons stay visible and the track
     * is drawn at z 27 in the event_track color with a white outline.
     */
    private fun createTripRoute(event: UnitEvent): EventMarker {
        val start = event.track.first()
        val end = event.track.last()
        val startPoint = mapView?.map?.mapObjects?.addPlacemark(toPoint(start.latitude, start.longitude))
        startPoint?.setIcon(ImageProvider.fromBitmap(ViewUtils.drawableToBitmap(activity!!, R.drawable.ic_route_start)))
        startPoint?.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.9f)))
        val endPoint = mapView?.map?.mapObjects?.addPlacemark(toPoint(end.latitude, end.longitude))
        endPoint?.setIcon(ImageProvider.fromBitmap(ViewUtils.drawableToBitmap(activity!!, R.drawable.ic_route_finish)))
        endPoint?.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.9f)))

        val points = mutableListOf<Point>()
        points.addAll(toPoints(event.track))
        val track = mapView?.map?.mapObjects?.addPolyline(Polyline(points))
        track?.strokeColor = ContextCompat.getColor(activity!!, R.color.event_track)
        track?.outlineColor = ContextCompat.getColor(activity!!, R.color.white)
        track?.outlineWidth = ViewUtils.dpToPx(0.9f).toFloat()
        track?.strokeWidth = ViewUtils.dpToPx(0.9f).toFloat()
        track?.zIndex = 27f

        return EventMarker(EventMarkerData(
            startPoint!!, endPoint, track
        ))
    }

    /**
     * Used by animateCamera. The camera jumps with no animation time.
     */
    private fun focusOnPoints(padding: Int, geoPoints: List<Point>) {
        val rect = ScreenRect(
            ScreenPoint(padding.toFloat(), padding + topPadding.toFloat()),
            ScreenPoint(mapView!!.width() - padding.toFloat(), mapView!!.height() - padding.toFloat())
        )
        // Skip when the padded focus area leaves no room on screen
        if (rect.topLeft.x < rect.bottomRight.x && rect.topLeft.y < rect.bottomRight.y) {
            mapView!!.setFocusRect(rect)

            mapView!!.map.move(
                mapView!!.map.cameraPosition(BoundingBoxHelper.getBounds(Polyline(geoPoints))),
                Animation(Animation.Type.SMOOTH, 0f),
                null)
        }
    }

    /**
     * Unlike focusOnPoints, this has no check for an empty focus rect, and it animates over 0.3 s.
     * If setting the rect fails, the error is printed and the move still runs.
     */
    private fun focusOnPointsWithPadding(padding: Int, geoPoints: List<Point>) {
        try {
            mapView!!.setFocusRect(
                ScreenRect(
                    ScreenPoint(padding.toFloat(), padding + topPadding.toFloat()),
                    ScreenPoint(mapView!!.width() - padding.toFloat(), mapView!!.height() - padding.toFloat())
                )
            )
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }

        mapView!!.map.move(
            mapView!!.map.cameraPosition(BoundingBoxHelper.getBounds(Polyline(geoPoints))),
            Animation(Animation.Type.SMOOTH, 0.3f),
            null)
    }

    /**
     * These live in the companion, so every instance shares them and they outlive a single view.
     * Zoom limits set once stay in force until setZoomLimits sets them again. trafficLayer is
     * replaced on each onCreateView.
     */
    companion object {
        // Shared by all map instances
        private var maxZoomLimit: Int? = null
        /**
         * A null limit means no clamp, and getMinZoom and getMaxZoom then fall back to the map's
         * own limits.
         */
        private var minZoomLimit: Int? = null
        /**
         * Only one geofence layer exists at a time across all instances; showGeoFenceLayer and
         * removeGeoFenceLayer tear down whatever this field holds.
         */
        private var geofenceLayer: Layer? = null
        /**
         * Set in onCreateView; setTrafficEnabled acts on whichever view's layer was created last.
         */
        private var trafficLayer: TrafficLayer? = null
    }

}
