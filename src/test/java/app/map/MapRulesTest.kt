/*
 * Plain JUnit tests of marker clustering by zoom and of tile URLs built per map layer and default
 * locale. The default locale is saved when the test instance is built and restored after each
 * test, because the URL checks change it.
 */
package app.map

import java.util.Locale
import layers.MapLayer
import mapmodel.MapMarker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class MapRulesTest {

    private val defaultLocale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(defaultLocale)

    private fun marker(id: Long, lat: Double, lon: Double) = MapMarker(id, lat, lon, "u$id", null)

    @Test
    fun markersCloseAtTheZoomClusterButTheSelectedOneStandsAlone() {
        // The three nearby markers lie within about 0.001 degrees of each other.
        val near = listOf(marker(1, 52.520, 13.405), marker(2, 52.521, 13.406), marker(3, 52.5205, 13.4055))
        near[2].setSelected(true)
        val far = marker(4, 48.85, 2.35)
        val groups = BaseMapController.clusterOf(near + far, 10)
        // The selected marker 3 comes first and stands alone, marker 1 and marker 2 form a
        // cluster, and marker 4 is its own group.
        assertEquals(listOf(listOf(3L), listOf(1L, 2L), listOf(4L)), groups.map { g -> g.map { it.id } })
        // At street level the same units are apart.
        assertEquals(4, BaseMapController.clusterOf(near + far, 18).size)
    }

    @Test
    fun tileUrlsFollowTheLayerAndTheLanguage() {
        // Both the language and the country parameters are taken from this locale.
        Locale.setDefault(Locale("az"))
        assertEquals("http://mt1.google.com/vt/lyrs=s&hl=az&gl=AZ",
            TileUrlProvider(MapLayer.GOOGLE_MAPS_SATELLITE).buildTileBaseUrl(""))
        Locale.setDefault(Locale.GERMAN)
        assertEquals("http://mt1.google.com/vt/lyrs=r&hl=de&x={X}&y={Y}&z={Z}",
            TileUrlProvider(MapLayer.GOOGLE_MAPS).let { it.buildTileBaseUrl("") + it.buildTileUrlPath("s", 2f, 0) })
        // The base URL passed here is placed inside the layer's own host path.
        val own = TileUrlProvider(MapLayer.JALBERIX_MAPS)
        assertEquals("https://maps.fleet.example/tiles.example/gis_render/{X}_{Y}_{Z}/7/tile.png?density=4&f=512&sid=abc",
            own.buildTileBaseUrl("https://tiles.example") + own.buildTileUrlPath("abc", 2.75f, 7))
        assertEquals("http://a.tile.openstreetmap.org/{Z}/{X}/{Y}.png",
            TileUrlProvider(MapLayer.OSM).let { it.buildTileBaseUrl("") + it.buildTileUrlPath("s", 1f, 0) })
    }
}
