package app.map

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.map2.YandexMapFragment
import clustering.MarkerList
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon_client.R
import controller.BaseDialogFragment
import fenbefen.UnitModel
import mapmodel.EventMarker
import mapmodel.MapMarker
import ui.ViewUtils
import kotlin.math.floor
import kotlin.math.pow

/**
 * The map as the screens embed it: hosts [YandexMapFragment] (the [BaseMapView]) in a child router,
 * draws unit markers (grouped into clusters that are close at the current zoom) and event
 * markers, and forwards the map's callbacks to the listeners the screen sets.
 * [mainMap] shows the map's own buttons (zoom, my location).
 */
class BaseMapController(args: Bundle) : BaseDialogFragment(args), MapReadyListener, MarkerTapListener,
    ZoomListener, CameraGestureListener {

    constructor(mainMap: Boolean) : this(Bundle().apply { putBoolean(ARG_MAIN, mainMap) })

    private var map = YandexMapFragment()
    private var mapReadyListener: MapReadyListener? = null
    private var markerTapListener: MarkerTapListener? = null
    private var mapTapListener: MapTapListener? = null
    private var cameraGestureListener: CameraGestureListener? = null
    private var dismissListener: DismissListener? = null
    private var trackingListener: TrackingListener? = null
    private var controlsEnabled = args.getBoolean(ARG_MAIN)
    private var zoomEnabled = true
    private var myLocationEnabled = false
    private var panEnabled = false
    private var singleUnitMode = false
    private var myLocationMarker: MapMarker? = null
    private var clusterZoom = -1

    /** Unit markers as last given, and the clusters drawn for them by id. */
    var markers: List<MapMarker> = emptyList()
        private set
    val clusters = HashMap<Long, MarkerList>()
    private val drawn = mutableListOf<MapMarker>()

    val isMapReady get() = map.view != null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_base_map, container, false)
        val router = getChildRouter(view.findViewById(R.id.mapHost)).setPopsLastView(false)
        if (router.hasRootController()) {
            map = router.getControllerWithTag(MAP_TAG) as YandexMapFragment
        } else {
            router.setRoot(RouterTransaction.with(map).tag(MAP_TAG))
        }
        map.setOnMapReadyListener(this)
        map.setOnMarkerTapListener(this)
        map.setOnZoomChangedListener(this)
        map.setOnCameraGestureListener(this)
        map.setOnMapTapListener(mapTapListener)
        view.findViewById<View>(R.id.zoomInButton).setOnClickListener { map.zoomIn() }
        view.findViewById<View>(R.id.zoomOutButton).setOnClickListener { map.zoomOut() }
        view.findViewById<View>(R.id.backToUnitButton).setOnClickListener { dismissListener?.onDismiss() }
        updateButtons(view)
        return view
    }

    // ---- listeners

    fun setMapReadyListener(listener: MapReadyListener?) { mapReadyListener = listener }

    fun setMarkerTapListener(listener: MarkerTapListener?) { markerTapListener = listener }

    fun setMapTapListener(listener: MapTapListener?) {
        mapTapListener = listener
        map.setOnMapTapListener(listener)
    }

    fun setCameraGestureListener(listener: CameraGestureListener?) { cameraGestureListener = listener }

    fun setDismissListener(listener: DismissListener?) { dismissListener = listener }

    fun setTrackingListener(listener: TrackingListener?) { trackingListener = listener }

    /** The map is ready (see [YandexMapFragment.notifyReady]). */
    override fun onMapReady() {
        mapReadyListener?.onMapReady()
    }

    /** A placemark was tapped: its id names a cluster or a unit marker. */
    override fun onMarkerTap(data: Any?) {
        val id = data as? Long ?: return
        val target: Any = clusters[id] ?: drawn.firstOrNull { it.id == id } ?: return
        markerTapListener?.onMarkerTap(target)
    }

    /** A user's gesture moved the camera: the screen stops following its unit. */
    override fun onCameraGesture() {
        trackingListener?.onToggle(true)
        cameraGestureListener?.onCameraGesture()
    }

    /** Clusters depend on the zoom, so they are drawn again when its whole level changes. */
    override fun onZoomChanged() {
        if (clusterZoom != map.getZoom().toInt() && markers.isNotEmpty()) showMarkers(markers)
    }

    // ---- settings

    fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int) {
        if (isMapReady) map.setViewportPadding(left, top, right, bottom, false)
    }

    fun setGesturesEnabled(enabled: Boolean) = map.setGesturesEnabled(enabled)

    fun setControlsEnabled(enabled: Boolean) {
        controlsEnabled = enabled
        view?.let { updateButtons(it) }
    }

    fun setZoomEnabled(enabled: Boolean) {
        zoomEnabled = enabled
        view?.let { updateButtons(it) }
    }

    /** While panning the user left the unit; a button brings the camera back (DismissListener). */
    fun setPanEnabled(enabled: Boolean) {
        panEnabled = enabled
        view?.let { updateButtons(it) }
    }

    fun setSingleUnitMode(single: Boolean) { singleUnitMode = single }

    fun setMapVisible(visible: Boolean) {
        view?.let { ViewUtils.setVisible(visible, it) }
    }

    fun enableTraffic(enabled: Boolean) = map.setTrafficEnabled(enabled)

    fun enableUnitNames(enabled: Boolean) = map.setUnitNamesVisible(enabled)

    /** Shows the device's last known position when location access is granted. */
    fun enableMyLocation(enabled: Boolean) {
        myLocationEnabled = enabled
        myLocationMarker?.let { map.removeMarker(it) }
        myLocationMarker = null
        val context = activity ?: return
        if (!enabled || !isMapReady ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) return
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val last = manager.getProviders(true).firstNotNullOfOrNull { manager.getLastKnownLocation(it) } ?: return
        myLocationMarker = map.createMyLocationMarker(
            Location(last.latitude, last.longitude), ViewUtils.drawableToBitmap(context, R.drawable.ic_my_location)
        )
    }

    // ---- unit markers

    /** A marker for [unit], or null when the unit has no position. */
    fun createMarker(unit: UnitModel, selected: Boolean): MapMarker? {
        if (unit.location == null) return null
        return map.addMarker(unit, false).also { it.setSelected(selected) }
    }

    /** Draws [list] in place of the markers shown before, clustering those close together. */
    fun showMarkers(list: List<MapMarker>) {
        if (!isMapReady) return
        drawn.forEach { map.removeMarker(it) }
        drawn.clear()
        clusters.clear()
        markers = list
        clusterZoom = map.getZoom().toInt()
        val groups = if (singleUnitMode) list.map { listOf(it) } else clusterOf(list, clusterZoom)
        groups.forEach { group ->
            if (group.size == 1) {
                draw(group[0])
            } else {
                val cluster = MapMarker(CLUSTER_ID - clusters.size, group.map { it.latitude }.average(),
                    group.map { it.longitude }.average(), group.size.toString(), null)
                clusters[cluster.id] = MarkerList(cluster, group)
                draw(cluster)
            }
        }
    }

    fun updateMarkers(list: List<MapMarker>) = showMarkers(list)

    /** Adds one unit marker, replacing a marker of the same unit. */
    fun addMarker(marker: MapMarker) {
        showMarkers(markers.filter { it.id != marker.id } + marker)
    }

    fun removeMarker(marker: MapMarker) {
        showMarkers(markers.filter { it.id != marker.id })
    }

    fun selectMarker(marker: MapMarker) {
        markers.forEach { it.setSelected(it.id == marker.id) }
        marker.setSelected(true)
        showMarkers(markers.filter { it.id != marker.id } + marker)
    }

    /** Moves the camera to [marker]; [zoomIn] also zooms to street level. */
    fun centerOn(marker: MapMarker, zoomIn: Boolean) {
        if (isMapReady) map.centerOnMarker(marker, zoomIn)
    }

    fun focusOnMarkers(list: List<MapMarker>) {
        if (isMapReady) map.showMarkers(list)
    }

    /** Frames the markers shown, or resets the camera when there are none. */
    fun fitCamera() {
        if (!isMapReady) return
        if (markers.isEmpty()) map.resetCamera() else map.showMarkers(markers)
    }

    fun resetCamera() {
        if (isMapReady) map.resetCamera()
    }

    /** Puts the server's geofence tiles over the map, in place of those shown before. */
    fun showGeoFences(baseUrl: String, sessionId: String) {
        if (isMapReady) map.showGeoFences(baseUrl, sessionId)
    }

    // ---- event markers (drawn as soon as they are created)

    fun createEventMarker(event: UnitEvent): EventMarker? =
        if (!isMapReady) null else try {
            map.buildEventOverlay(event)
        } catch (e: Exception) {
            // An event without a position or track has nothing to draw.
            null
        }

    fun addMarker(marker: EventMarker) {
        eventMarkers.add(marker)
    }

    fun removeMarker(marker: EventMarker) {
        eventMarkers.remove(marker)
        if (isMapReady) map.removeEventOverlay(marker)
    }

    /** Moves the camera to the event. */
    fun selectMarker(marker: EventMarker) {
        if (isMapReady) map.focusOnEvent(marker)
    }

    val eventMarkers = mutableListOf<EventMarker>()

    private fun draw(marker: MapMarker) {
        val context = activity ?: return
        val bitmap = if (clusters.containsKey(marker.id)) {
            ViewUtils.textToBitmap(marker.name, context.resources.displayMetrics.density,
                ViewUtils.getColor(context, R.color.white), ViewUtils.getColor(context, R.color.colorPrimary))
        } else {
            ViewUtils.drawableToBitmap(context, R.drawable.ic_car_default)
        }
        map.setMarkerIcon(marker, bitmap)
        drawn.add(marker)
    }

    private fun updateButtons(view: View) {
        ViewUtils.setVisible(controlsEnabled && zoomEnabled, view.findViewById(R.id.zoomInButton))
        ViewUtils.setVisible(controlsEnabled && zoomEnabled, view.findViewById(R.id.zoomOutButton))
        ViewUtils.setVisible(panEnabled, view.findViewById(R.id.backToUnitButton))
    }

    companion object {
        private const val ARG_MAIN = "mainMap"
        private const val MAP_TAG = "YandexMapFragment"
        /** Cluster markers get ids from here downwards, apart from unit ids. */
        private const val CLUSTER_ID = -1000L
        /** Markers closer than this many screen pixels at the current zoom form a cluster. */
        const val CLUSTER_CELL_PX = 64.0

        /**
         * Groups markers lying in the same square of [CLUSTER_CELL_PX] at [zoom]; a selected
         * marker always stands alone.
         */
        fun clusterOf(list: List<MapMarker>, zoom: Int): List<List<MapMarker>> {
            val cell = CLUSTER_CELL_PX / (256 * 2.0.pow(zoom)) * 360
            val (selected, rest) = list.partition { it.isSelected }
            return selected.map { listOf(it) } +
                rest.groupBy { Pair(floor(it.latitude / cell), floor(it.longitude / cell)) }.values
        }

        fun getMapProvider(context: Context): MapProvider = mapProvider

        /** The provider of the base map tiles, as the session chose it. */
        var mapProvider = MapProvider.MAP_JALBERIX

        enum class MapProvider { MAP_JALBERIX, MAP_GOOGLE }
    }
}
