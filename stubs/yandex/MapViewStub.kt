// Stand-in for Yandex MapKit's MapView (see MapKit.kt): a plain View holding the Map.
package com.yandex.mapkit.mapview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.yandex.mapkit.ScreenRect
import com.yandex.mapkit.map.Map
import com.yandex.mapkit.map.MapWindow

class MapView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    val map = Map(this)
    val mapWindow = MapWindow(map)
    var focusRect: ScreenRect? = null
        private set
    var isStarted = false
        private set

    fun setFocusRect(rect: ScreenRect) { focusRect = rect }

    fun width(): Int = width

    fun height(): Int = height

    /**
     * Only sets isStarted here, while MapKit's MapView also starts map rendering.
     */
    fun onStart() { isStarted = true }

    fun onStop() { isStarted = false }
}
