// Stand-in for Yandex MapKit's map package (see MapKit.kt): the camera, the objects on the map and
// the listeners. Camera fitting and screen <-> world use the spherical Mercator projection at
// 256 px tiles over the view's size (or its focus rect).
package com.yandex.mapkit.map

import android.graphics.PointF
import com.yandex.mapkit.Animation
import com.yandex.mapkit.ScreenPoint
import com.yandex.mapkit.geometry.BoundingBox
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Polyline
import com.yandex.mapkit.geometry.geo.Projection
import com.yandex.mapkit.images.DefaultImageUrlProvider
import com.yandex.mapkit.layers.Layer
import com.yandex.mapkit.layers.LayerOptions
import com.yandex.mapkit.logo.Logo
import com.yandex.mapkit.mapview.MapView
import com.yandex.mapkit.tiles.UrlProvider
import com.yandex.runtime.image.ImageProvider
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.tan

class CameraPosition(val target: Point, val zoom: Float, val azimuth: Float, val tilt: Float)

enum class CameraUpdateReason { GESTURES, APPLICATION }

fun interface CameraListener {
    fun onCameraPositionChanged(map: Map, cameraPosition: CameraPosition, cameraUpdateReason: CameraUpdateReason, finished: Boolean)
}

interface InputListener {
    fun onMapTap(map: Map, point: Point)
    fun onMapLongTap(map: Map, point: Point)
}

fun interface MapObjectTapListener {
    fun onMapObjectTap(mapObject: MapObject, point: Point): Boolean
}

class IconStyle {
    var anchor: PointF? = null
        private set
    var flat = false
        private set

    fun setAnchor(anchor: PointF): IconStyle = apply { this.anchor = anchor }

    fun setFlat(flat: Boolean): IconStyle = apply { this.flat = flat }
}

class VisibleRegion(val topLeft: Point, val topRight: Point, val bottomLeft: Point, val bottomRight: Point)

open class MapObject {
    var userData: Any? = null
    var zIndex = 0f
    var isVisible = true
    /**
     * Always true here, even after removal; in MapKit it turns false once the object is removed.
     */
    val isValid get() = true
    /**
     * Held strongly here, while MapKit does not retain tap listeners, so one with no other
     * reference can stop firing there but not in this stub.
     */
    private val tapListeners = mutableListOf<MapObjectTapListener>()

    fun addTapListener(listener: MapObjectTapListener) { tapListeners.add(listener) }

    /** A user's tap on this object (the stand-in's input): true when a listener consumed it. */
    fun tap(): Boolean = tapListeners.any { it.onMapObjectTap(this, Point(0.0, 0.0)) }
}

class PlacemarkMapObject(var geometry: Point) : MapObject() {
    var icon: ImageProvider? = null
        private set
    var iconStyle: IconStyle? = null
        private set

    fun setIcon(image: ImageProvider) { icon = image }

    fun setIconStyle(style: IconStyle) { iconStyle = style }
}

class PolylineMapObject(var geometry: Polyline) : MapObject() {
    var strokeWidth = 5f
    var strokeColor = 0
    var outlineColor = 0
    var outlineWidth = 0f
    val palette = HashMap<Int, Int>()
    var strokeColors: List<Int> = emptyList()
        private set

    fun setStrokeColors(colors: List<Int>) { strokeColors = colors }

    fun setPaletteColor(index: Int, color: Int) { palette[index] = color }
}

class MapObjectCollection {
    val objects = mutableListOf<MapObject>()

    val placemarks get() = objects.filterIsInstance<PlacemarkMapObject>()

    val polylines get() = objects.filterIsInstance<PolylineMapObject>()

    fun addPlacemark(point: Point): PlacemarkMapObject = PlacemarkMapObject(point).also { objects.add(it) }

    fun addPolyline(polyline: Polyline): PolylineMapObject = PolylineMapObject(polyline).also { objects.add(it) }

    fun remove(mapObject: MapObject) { objects.remove(mapObject) }

    fun clear() { objects.clear() }
}

class Map(private val view: MapView) {
    val logo = Logo()
    val mapObjects = MapObjectCollection()
    val layers = mutableListOf<Layer>()
    var cameraPosition = CameraPosition(Point(0.0, 0.0), 0f, 0f, 0f)
        private set
    var isNightModeEnabled = false
    var isZoomGesturesEnabled = true
    var isScrollGesturesEnabled = true
    val maxZoom = 21f
    val minZoom = 0f
    /**
     * Camera and input listeners are kept strongly, unlike MapKit, which does not retain them.
     */
    private val cameraListeners = mutableListOf<CameraListener>()
    val inputListeners = mutableListOf<InputListener>()

    fun addCameraListener(listener: CameraListener) { cameraListeners.add(listener) }

    fun removeCameraListener(listener: CameraListener) { cameraListeners.remove(listener) }

    fun addInputListener(listener: InputListener) { inputListeners.add(listener) }

    fun removeInputListener(listener: InputListener) { inputListeners.remove(listener) }

    fun move(position: CameraPosition) = move(position, Animation(Animation.Type.SMOOTH, 0f), null)

    /**
     * The animation is ignored: the camera jumps at once and the callback runs synchronously with
     * true. MapKit animates over the duration, reporting finished false along the way, and calls
     * back later.
     */
    fun move(position: CameraPosition, animation: Animation, callback: CameraCallback?) =
        moveWith(position, CameraUpdateReason.APPLICATION).also { callback?.onMoveFinished(true) }

    /** Moves the camera as a user's gesture would (the stand-in's input). */
    fun moveWith(position: CameraPosition, reason: CameraUpdateReason) {
        cameraPosition = CameraPosition(position.target, position.zoom.coerceIn(minZoom, maxZoom), position.azimuth, position.tilt)
        cameraListeners.toList().forEach { it.onCameraPositionChanged(this, cameraPosition, reason, true) }
    }

    /** The camera that shows [box] inside the focus rect. */
    fun cameraPosition(box: BoundingBox): CameraPosition {
        val (x1, y1) = world(box.southWest, 0f)
        val (x2, y2) = world(box.northEast, 0f)
        val rect = focus()
        val zoom = min(log2(rect[2] / max(x2 - x1, 1e-9)), log2(rect[3] / max(y1 - y2, 1e-9)))
        return CameraPosition(unworld((x1 + x2) / 2, (y1 + y2) / 2, 0f), zoom.toFloat().coerceIn(minZoom, maxZoom), 0f, 0f)
    }

    val visibleRegion: VisibleRegion
        get() {
            val w = view.width.toFloat()
            val h = view.height.toFloat()
            return VisibleRegion(toWorld(0f, 0f), toWorld(w, 0f), toWorld(0f, h), toWorld(w, h))
        }

    /**
     * contentType, options, imageUrlProvider and projection are ignored; tiles always follow this
     * file's spherical Mercator numbering.
     */
    fun addLayer(id: String, contentType: String, options: LayerOptions, urlProvider: UrlProvider,
                 imageUrlProvider: DefaultImageUrlProvider, projection: Projection): Layer =
        Layer(id, urlProvider, { layers.remove(it) }) {
            val (x, y) = world(cameraPosition.target, cameraPosition.zoom)
            Triple((x / 256).toInt(), (y / 256).toInt(), cameraPosition.zoom.toInt())
        }.also { layers.add(it) }

    /**
     * Ignores the camera's azimuth and tilt, which MapKit applies; toWorld and visibleRegion share
     * this.
     */
    internal fun toScreen(point: Point): ScreenPoint {
        val (x, y) = world(point, cameraPosition.zoom)
        val (cx, cy) = world(cameraPosition.target, cameraPosition.zoom)
        val rect = focus()
        return ScreenPoint((rect[0] + rect[2] / 2 + x - cx).toFloat(), (rect[1] + rect[3] / 2 + y - cy).toFloat())
    }

    internal fun toWorld(sx: Float, sy: Float): Point {
        val (cx, cy) = world(cameraPosition.target, cameraPosition.zoom)
        val rect = focus()
        return unworld(cx + sx - rect[0] - rect[2] / 2, cy + sy - rect[1] - rect[3] / 2, cameraPosition.zoom)
    }

    /** left, top, width, height of the area the camera centres on; a 1 px floor for empty views. */
    private fun focus(): DoubleArray {
        val r = view.focusRect
        return if (r != null) doubleArrayOf(r.topLeft.x.toDouble(), r.topLeft.y.toDouble(),
            max(1.0, (r.bottomRight.x - r.topLeft.x).toDouble()), max(1.0, (r.bottomRight.y - r.topLeft.y).toDouble()))
        else doubleArrayOf(0.0, 0.0, max(1, view.width).toDouble(), max(1, view.height - view.paddingBottom).toDouble())
    }

    private fun world(p: Point, zoom: Float): Pair<Double, Double> {
        val size = 256 * 2.0.pow(zoom.toDouble())
        val lat = p.latitude.coerceIn(-85.0, 85.0) * PI / 180
        return Pair((p.longitude + 180) / 360 * size, (1 - ln(tan(lat) + 1 / kotlin.math.cos(lat)) / PI) / 2 * size)
    }

    private fun unworld(x: Double, y: Double, zoom: Float): Point {
        val size = 256 * 2.0.pow(zoom.toDouble())
        val lat = atan(kotlin.math.sinh(PI * (1 - 2 * y / size))) * 180 / PI
        return Point(lat, x / size * 360 - 180)
    }

    fun interface CameraCallback {
        fun onMoveFinished(completed: Boolean)
    }
}

class MapWindow(private val map: Map) {
    fun worldToScreen(point: Point): ScreenPoint? = map.toScreen(point)

    fun screenToWorld(point: ScreenPoint): Point? = map.toWorld(point.x, point.y)
}
