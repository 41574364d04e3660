package geofence

import ag.PresenterFactory
import app.geofence.groups.GeoFenceListPresenter
import app.repository.LogAnalyticsRepository
import com.jalberix.wialon.domain.entities.Position
import fenbefen.GeoFence
import modules.NetworkModule
import server.FleetServer

/** The geofence groups list's part of the app graph. */
class GeofenceComponent(private val network: NetworkModule) : PresenterFactory<GeoFenceListPresenter> {

    /** Geofences the user hid from the map, for as long as the app runs. */
    private val hiddenGeoFenceIds = mutableSetOf<Long>()

    override fun createPresenter() = GeoFenceListPresenter(network.geoFences, network.notifications, LogAnalyticsRepository(), hiddenGeoFenceIds)

    /** The fleet server, whose address and session the map's geofence layer takes. */
    val server: FleetServer get() = network.server

    /**
     * Where [geoFence] lies (a circle's centre, a polygon's corners); none when the server no
     * longer has it.
     */
    fun points(geoFence: GeoFence): List<Position> =
        runCatching { network.geoFences.getGeoFenceDetails(geoFence.resourceId, geoFence.id, false).points }.getOrDefault(emptyList())
}
