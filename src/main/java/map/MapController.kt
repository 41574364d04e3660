package map

import ag.GeoFenceListListener
import ag.MapHost
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import app.geofence.groups.GeoFenceListFragment
import app.geofence.groups.GeofenceGroupModel
import app.map.BaseMapController
import app.map.MarkerTapListener
import app.map.MapReadyListener
import app.unit.UnitController
import clustering.MarkerList
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.support.views.SearchBarView
import com.jalberix.wialon_client.R
import controller.BaseDialogFragment
import fenbefen.GeoFence
import fenbefen.UnitModel
import mapmodel.MapMarker

/**
 * The map section: all units on the map with its buttons. A unit's marker opens the unit; a
 * cluster's frames its units. Below the map, the geofence groups list with its search field; the
 * map shows the server's geofences once the list has loaded and moves to a selected one.
 */
class MapController : BaseDialogFragment(), MapReadyListener, MarkerTapListener, GeoFenceListListener, MapHost {

    private lateinit var map: BaseMapController
    private var units: List<UnitModel> = emptyList()
    private lateinit var geoFences: GeoFenceListFragment<MapController>
    private lateinit var search: SearchBarView
    private val geoFenceComponent get() = (activity as MainActivity).getAppComponent().geofenceComponent

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.map_section, container, false) as ViewGroup
        val router = getChildRouter(view.findViewById(R.id.mapSection)).setPopsLastView(false)
        if (!router.hasRootController()) router.setRoot(RouterTransaction.with(BaseMapController(true)).tag(MAP_TAG))
        map = router.getControllerWithTag(MAP_TAG) as BaseMapController
        map.setMapReadyListener(this)
        map.setMarkerTapListener(this)
        search = view.findViewById(R.id.geofenceSearch)
        search.setOnSearchQueryListener(object : SearchBarView.SearchQueryListener {
            override fun onSearchQueryChanged(query: String) = geoFences.showToastMessage(query)
        })
        val lists = getChildRouter(view.findViewById(R.id.geofenceListHost)).setPopsLastView(false)
        @Suppress("UNCHECKED_CAST")
        if (lists.hasRootController()) geoFences = lists.getControllerWithTag(GEOFENCES_TAG) as GeoFenceListFragment<MapController>
        else {
            geoFences = GeoFenceListFragment(this)
            lists.setRoot(RouterTransaction.with(geoFences).tag(GEOFENCES_TAG))
        }
        return view
    }

    /** The map is ready: the units are loaded and framed. */
    override fun onMapReady() {
        val component = (activity as? MainActivity)?.getAppComponent()?.unitComponent ?: return
        component.unitsLoader().execute { result ->
            result.fold({ (activity as? MainActivity)?.showErrorMessage(getString(R.string.objects_load_error)) ?: Unit }) { data ->
                units = component.unitsOf(data)
                val markers = units.mapNotNull { map.createMarker(it, false) }
                map.showMarkers(markers)
                map.focusOnMarkers(markers)
            }
        }
    }

    override fun onMarkerTap(data: Any?) {
        when (data) {
            is MarkerList -> map.focusOnMarkers(data.markers)
            is MapMarker -> units.firstOrNull { it.id == data.id }?.let {
                router.pushController(RouterTransaction.with(UnitController(it.id, it.name, it)))
            }
        }
    }

    override fun onGeoFencesLoaded(items: List<GeofenceGroupModel>) {
        search.setSearchFieldHint(geoFences.getSearchHint(items.sumOf { it.geoFences.size }))
        val server = geoFenceComponent.server
        map.showGeoFences(server.baseUrl, server.sessionId)
    }

    override fun onGeoFenceSelected(geoFence: GeoFence) {
        val points = geoFenceComponent.points(geoFence).ifEmpty { return }
        map.centerOn(MapMarker.fromCoordinates(points.map { it.latitude }.average(), points.map { it.longitude }.average()), true)
    }

    override fun onGeoFenceDetails(details: GeoFenceDetails) {
        AlertDialog.Builder(activity!!).setTitle(details.name).setMessage(details.description).setPositiveButton(android.R.string.ok, null).show()
    }

    // The list's other news needs nothing of the map.
    override fun openGeoFenceGroup(geofenceGroup: GeofenceGroupModel) {}
    override fun onGroupSelected(geofenceGroup: GeofenceGroupModel) {}
    override fun onHiddenGeoFenceSelected() {}
    override fun onVisibilityUpdateFailed() {}
    override fun onGeoFenceItemClicked(geoFence: GeoFence) {}
    override fun onGeoFenceListCleared() {}

    companion object {
        private const val MAP_TAG = "SectionMapController"
        private const val GEOFENCES_TAG = "SectionGeoFences"
    }
}
