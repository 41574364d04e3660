package map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.map.BaseMapController
import app.map.CameraMovedListener
import app.map.MarkerClickListener
import app.unit.UnitController
import clustering.MarkerList
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_client.R
import controller.BaseDialogFragment
import fenbefen.UnitModel
import mapmodel.MapMarker

/**
 * The map section: all units on the map with its buttons. A unit's marker opens the unit; a
 * cluster's frames its units.
 */
class MapController : BaseDialogFragment(), MarkerClickListener, CameraMovedListener {

    private lateinit var map: BaseMapController
    private var units: List<UnitModel> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.map_section, container, false) as ViewGroup
        val router = getChildRouter(view).setPopsLastView(false)
        if (!router.hasRootController()) router.setRoot(RouterTransaction.with(BaseMapController(true)).tag(MAP_TAG))
        map = router.getControllerWithTag(MAP_TAG) as BaseMapController
        map.setMarkerClickListener(this)
        map.setCameraMovedListener(this)
        return view
    }

    /** The map is ready: the units are loaded and framed. */
    override fun onClick() {
        val component = (activity as? MainActivity)?.getAppComponent()?.unitComponent ?: return
        component.unitsLoader().execute { result ->
            result.fold({ (activity as? MainActivity)?.showErrorMessage(it.toString()) ?: Unit }) { data ->
                units = component.unitsOf(data)
                val markers = units.mapNotNull { map.createMarker(it, false) }
                map.showMarkers(markers)
                map.focusOnMarkers(markers)
            }
        }
    }

    override fun onCameraMoved(cameraPosition: Any?) {
        when (cameraPosition) {
            is MarkerList -> map.focusOnMarkers(cameraPosition.markers)
            is MapMarker -> units.firstOrNull { it.id == cameraPosition.id }?.let {
                router.pushController(RouterTransaction.with(UnitController(it.id, it.name, it)))
            }
        }
    }

    companion object {
        private const val MAP_TAG = "SectionMapController"
    }
}
