/*
 * Builds tile URL templates for one MapLayer and maps stored layer ids to layers, names and zoom
 * limits. buildTileBaseUrl gives a host-level prefix, and buildTileUrlPath gives the path with
 * {X}, {Y} and {Z} (or {G}) placeholders, both chosen by the same layer. Layers not listed in a
 * when yield an empty string from each method. The companion's resolveLayerId cleans a stored id
 * first, and layerFromId then turns it into a MapLayer, falling back to JALBERIX_MAPS.
 */
package app.map

import android.content.Context
import android.content.res.Resources
import com.jalberix.wialon_client.R
import config.MapsHostConfig
import features.YandexAvailability
import layers.MapLayer
import java.util.Locale

class TileUrlProvider(private val layer: MapLayer) {

    fun buildTileBaseUrl(baseUrl: String): String {
        // Only the language part of the default locale is used. For "az" a gl=AZ parameter is
        // appended, giving hl=az&gl=AZ in Google URLs.
        var lang = Locale.getDefault().language
        if ("az" == lang) {
            lang += "&gl=AZ"
        }

        return when (layer) {
            MapLayer.GOOGLE_MAPS ->
                "http://mt1.google.com/vt/lyrs=r&hl=$lang"
            MapLayer.GOOGLE_MAPS_SATELLITE ->
                "http://mt1.google.com/vt/lyrs=s&hl=$lang"
            MapLayer.GOOGLE_MAPS_TERRAIN ->
                "http://mt1.google.com/vt/lyrs=p&hl=$lang"
            MapLayer.GOOGLE_MAPS_HYBRID ->
                "http://mt1.google.com/vt/lyrs=y&hl=$lang"
            MapLayer.OSM ->
                "http://a.tile.openstreetmap.org"
            MapLayer.JALBERIX_MAPS ->
                MapsHostConfig.hostUrl().let { host ->
                    val hostWithSlash = if (host.endsWith("/")) host else "$host/"
                    hostWithSlash + baseUrl.split("//")[1]
                }
            MapLayer.JALBERIX_GEOFENCES ->
                baseUrl + BASE_ADF_URL + adfUrlIndex
            else -> ""
        }
    }

    fun buildTileUrlPath(sid: String, density: Float, timestamp: Long): String {
        // Computed once before the when, though only the JALBERIX_MAPS path uses it.
        val densityScale = densityToScale(density)

        return when (layer) {
            MapLayer.GOOGLE_MAPS,
            MapLayer.GOOGLE_MAPS_SATELLITE,
            MapLayer.GOOGLE_MAPS_TERRAIN,
            MapLayer.GOOGLE_MAPS_HYBRID ->
                "&x={X}&y={Y}&z={Z}"
            MapLayer.OSM ->
                "/{Z}/{X}/{Y}.png"
            MapLayer.JALBERIX_MAPS ->
                "/gis_render/{X}_{Y}_{Z}/$timestamp/tile.png?density=$densityScale&f=512&sid=$sid"
            // Uses {G} in place of {Z}, the same template that buildGeofenceTilePath returns.
            MapLayer.JALBERIX_GEOFENCES ->
                "/avl_render/{X}_{Y}_{G}/$sid.png"
            else -> ""
        }
    }

    /**
     * Maps screen density to a scale step: 1.0 gives 1, 1.5 gives 2, 2.0 gives 3, 2.625 gives 4,
     * and 4.0 gives 5. Anything above 4.0 falls back to 1, not 5.
     */
    private fun densityToScale(density: Float): Int {
        return when {
            density <= 1.0f -> 1
            density <= 1.5 -> 2
            density <= 2.0f -> 3
            density <= 3.0f -> 4
            density <= 4.0f -> 5
            else -> 1
        }
    }

    companion object {
        private const val BASE_ADF_URL = "/adfurl"
        /**
         * Shared by every instance, since it lives in the companion; buildTileBaseUrl and
         * buildAdfUrl both append it after "/adfurl".
         */
        private var adfUrlIndex = 1

        /** Falls back to the provider's default layer for unknown ids or when Yandex is unavailable. */
        fun resolveLayerId(layerId: Int?, context: Context): Int {
            // A null id becomes the JALBERIX_MAPS id, which the check below keeps.
            var id = layerId ?: MapLayer.JALBERIX_MAPS.id
            // inRange, jalberix and osm are only read in the combined condition below.
            val inRange = id in 1..4
            val jalberix = id == MapLayer.JALBERIX_MAPS.id
            val osm = id == MapLayer.OSM.id
            val yandex = id == MapLayer.YANDEX.id
            // Ids outside 1..4 that are not JALBERIX_MAPS, OSM or YANDEX, or YANDEX while disabled,
            // are replaced by the provider's default layer.
            if (!inRange && !jalberix && !osm && !yandex || id == MapLayer.YANDEX.id && !YandexAvailability.isEnabled) {
                // The fallback depends on the map provider stored for this context: GOOGLE_MAPS
                // for the Google provider, otherwise JALBERIX_MAPS.
                val provider = BaseMapController.getMapProvider(context)
                id = if (provider == BaseMapController.Companion.MapProvider.MAP_GOOGLE) {
                    MapLayer.GOOGLE_MAPS.id
                } else {
                    MapLayer.JALBERIX_MAPS.id
                }
            }
            return id
        }

        fun layerFromId(id: Int): MapLayer {
            // Unknown ids fall back to JALBERIX_MAPS, so this never returns null.
            return MapLayer.values().firstOrNull { it.id == id } ?: MapLayer.JALBERIX_MAPS
        }

        fun getAvailableLayerIds(resources: Resources): List<Int> {
            // Keeps the resource array's order and drops the YANDEX entry only while Yandex is
            // disabled; ids with no matching layer are checked as JALBERIX_MAPS and kept.
            return resources.getIntArray(R.array.google_maps_layers_entries).toList().filter {
                val layer = layerFromId(it)
                layer != MapLayer.YANDEX || YandexAvailability.isEnabled
            }
        }

        fun buildGeofenceTilePath(sid: String): String {
            return "/avl_render/{X}_{Y}_{G}/$sid.png"
        }

        fun buildAdfUrl(baseUrl: String): String {
            return baseUrl + BASE_ADF_URL + adfUrlIndex
        }

        /** The names array has no entry for the first id, which gets the default name. */
        fun getLayerName(id: Int, resources: Resources): String {
            val ids = resources.getIntArray(R.array.google_maps_layers_entries)
            val names = resources.getStringArray(R.array.google_maps_layers_values)
            val index = ids.indexOf(id)
            // An id missing from the array (index -1) or sitting first (index 0) gets a fixed
            // default name. Any other id reads names one slot earlier, for example index 2 reads
            // names[1].
            return if (index <= 0) {
                "Northwind Atlas"
            } else {
                names[index - 1]
            }
        }

        fun getMaxZoomFor(layer: MapLayer): Int {
            // The four Google layers and YANDEX allow zoom 20; every other layer, OSM included,
            // stops at 18.
            return when (layer) {
                MapLayer.GOOGLE_MAPS,
                MapLayer.GOOGLE_MAPS_SATELLITE,
                MapLayer.GOOGLE_MAPS_TERRAIN,
                MapLayer.GOOGLE_MAPS_HYBRID,
                MapLayer.YANDEX -> 20
                else -> 18
            }
        }
    }
}
