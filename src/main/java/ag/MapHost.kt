package ag

import fenbefen.GeoFence
import mapmodel.MapCameraPosition

/** A screen showing the map; its [Callback]s hear what happens on the map. */
interface MapHost {
    interface Callback {
        fun onCameraPositionChanged(position: MapCameraPosition?)
        fun onGeoFenceItemClicked(geoFence: GeoFence)
        fun onGeoFenceChanged(geoFence: GeoFence)
        fun setMapInteractive(interactive: Boolean)
        fun onGeoFenceListCleared()
    }
}
