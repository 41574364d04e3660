package app.map2

import app.map.TileUrlProvider
import com.yandex.mapkit.map.PolylineMapObject
import com.yandex.mapkit.tiles.UrlProvider

/** The two polylines drawn for a unit trace, removed together. */
class TracePolylines(val polylines: List<PolylineMapObject>)

/** Geofence tiles of the session from the fleet server's render host. */
class MapTileUrlProvider(private val baseUrl: String, private val sessionId: String) : UrlProvider {
    override fun formatUrl(x: Int, y: Int, zoom: Int): String =
        baseUrl + TileUrlProvider.buildGeofenceTilePath(sessionId)
            .replace("{X}", x.toString()).replace("{Y}", y.toString()).replace("{G}", zoom.toString())
}
