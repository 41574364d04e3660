package mapmodel

import com.jalberix.wialon.domain.entities.UnitEvent
import fenbefen.UnitModel

data class GeoPoint(val latitude: Double, val longitude: Double)

class VisibleRegion(val bottomLeft: GeoPoint, val topRight: GeoPoint)

class MapCameraPosition {
    var latitude = 0.0
    var longitude = 0.0
    var azimuth = 0f
    var zoom = 0f
}

/**
 * A unit (or cluster) on the map. The map objects showing it are kept untyped in markerObject,
 * nameObject and driversObject by the map implementation.
 */
class MapMarker(
    val id: Long,
    var latitude: Double,
    var longitude: Double,
    val name: String,
    val subtitle: String?
) {
    private var selected = false
    val isSelected get() = selected
    var isVisible = true
    var iconUrl: String? = null
    var drivers: List<String>? = null
    var markerObject: Any? = null
    var nameObject: Any? = null
    var driversObject: Any? = null

    fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    companion object {
        fun fromCoordinates(latitude: Double, longitude: Double) = MapMarker(0L, latitude, longitude, "", null)

        fun create(unit: UnitModel) =
            MapMarker(unit.id, unit.location?.lat ?: 0.0, unit.location?.lng ?: 0.0, unit.name, null)
                .also { it.iconUrl = unit.iconUrl }
    }
}

/** The map objects of one event: its placemark, and for routes the end placemark and the track. */
class EventMarkerData(val marker: Any, val endMarker: Any? = null, val track: Any? = null)

class EventMarker(val data: EventMarkerData)

/** Event types by the server's type code; unknown codes are OTHER. */
enum class EventType(val code: Int) {
    TOTAL(-1), TRIP(0), PARKING(1), SPEEDING(2), FUELING(3), THEFT(4), OTHER(Int.MAX_VALUE);

    companion object {
        fun from(code: Int): EventType = values().firstOrNull { it.code == code } ?: OTHER
    }
}
