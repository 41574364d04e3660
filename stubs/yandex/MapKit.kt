// Stand-in for Yandex MapKit (not served here): the members the app's map code calls, keeping the
// camera and the map objects in memory so that code runs and can be read back. Nothing is drawn.
package com.yandex.mapkit

import com.yandex.mapkit.map.MapWindow
import com.yandex.mapkit.traffic.TrafficLayer

class Animation(val type: Type, val duration: Float) {
    enum class Type { SMOOTH, LINEAR }
}

class ScreenPoint(val x: Float, val y: Float)

class ScreenRect(val topLeft: ScreenPoint, val bottomRight: ScreenPoint)

class MapKitFactory private constructor() {
    /** Number of onStart calls not yet matched by onStop. */
    var started = 0
        private set

    fun onStart() { started++ }

    fun onStop() { started-- }

    fun createTrafficLayer(mapWindow: MapWindow): TrafficLayer = TrafficLayer()

    companion object {
        private val instance = MapKitFactory()

        @JvmStatic
        fun getInstance(): MapKitFactory = instance
    }
}
