package geofence

import ag.PresenterFactory
import app.geofence.groups.Router
import app.repository.LogAnalyticsRepository
import modules.NetworkModule

/** The geofence groups list's part of the app graph. */
class GeofenceComponent(private val network: NetworkModule) : PresenterFactory<Router> {

    /** Geofences the user hid from the map, for as long as the app runs. */
    private val hiddenGeoFenceIds = mutableSetOf<Long>()

    override fun createPresenter() = Router(network.geoFences, network.notifications, LogAnalyticsRepository(), hiddenGeoFenceIds)
}
