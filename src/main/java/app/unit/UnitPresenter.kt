package app.unit

import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.common.ExternalIntents
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_client.R
import fenbefen.UnitModel
import mvp.BasePresenter
import unit.UnitComponent
import java.util.Locale

/**
 * Loads the units for the unit screen and carries out its toolbar actions. Outlives the view, so
 * it keeps the tab and sheet state the view saves.
 */
class UnitPresenter(private val component: UnitComponent) : BasePresenter<UnitView>() {

    private val loader = component.unitsLoader()
    private val viewModel by lazy { component.unitViewModel() }
    private val initialization by lazy { component.unitInitialization() }
    private var units: List<UnitModel> = emptyList()
    private var tab = 0
    private var sheetState = 1

    fun unitViewModel() = viewModel

    fun onViewAttached() {
        withView { it.onSwitchTab(tab, sheetState) }
        load()
    }

    /** The screen opens unit [unitId]: it is selected on the server. */
    fun onUnitOpened(unitId: Long) = initialization.initUnit(unitId)

    fun onMapReadyForUnit(unitId: Long) = load()

    fun onRefreshRequested() = load()

    fun onActivated(unitId: Long) = load()

    fun onDeactivated() = component.log("unit_deactivated")

    /** Gives the view the unit [unitId] of the last load. */
    fun onLoadUnit(unitId: Long) {
        units.firstOrNull { it.id == unitId }?.let { unit -> withView { it.setUnitModel(unit) } }
    }

    fun saveTabState(tab: Int, sheetState: Int) {
        this.tab = tab
        this.sheetState = sheetState
    }

    /** The toolbar's menu button opens the unit's actions. */
    fun onMenuClicked() = withView { it.updateToolbarMenu(false) }

    fun onToolbarShown() = component.log("unit_menu")

    fun onSheetCollapsed(source: String) = component.log("unit_sheet_collapsed", source)

    fun onError(message: String?) = withView { it.showMessage(message ?: "") }

    fun onCopyCoordinates(coordinates: String) = withView { it.copyToClipboard(coordinates, coordinates) }

    /** Shares "name: lat, lng" of each unit with a position. */
    fun onShareLocation(unitIds: LongArray) {
        val text = unitIds.toList().mapNotNull { id ->
            val unit = units.firstOrNull { it.id == id }
            component.location(id)?.let { String.format(Locale.US, "%s: %.7f, %.7f", unit?.name ?: id, it.lat, it.lng) }
        }.joinToString("\n")
        if (text.isEmpty()) return
        withView { view -> view.getActivity()?.let { ExternalIntents(it).shareLocation(text) } }
    }

    fun onNavigationApps(lat: Double?, lng: Double?) {
        if (lat != null && lng != null) withView { it.showLocationOnMap(lat, lng) }
    }

    /** Opens the reports section with [ids] (unit id, group id) chosen. */
    fun onMakeReport(ids: List<Long?>) = withView { (it.getActivity() as? MainActivity)?.openSection(2, ids) }

    /** Asks for the unit's new name and stores it on the server. */
    fun onEditUnit(unit: UnitModel) = withView { view ->
        val activity = view.getActivity() ?: return@withView
        val input = EditText(activity).apply { setText(unit.name) }
        AlertDialog.Builder(activity)
            .setTitle(R.string.unit_edit)
            .setView(input)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val name = input.text.toString().trim()
                if (name.isNotEmpty()) {
                    component.renameUnit(unit.id, name)
                    load()
                }
            }
            .show()
    }

    private fun load() {
        loader.execute { result ->
            result.fold({ withView { view -> view.showMessage(view.getActivity()?.getString(R.string.objects_load_error) ?: "") } }) { data ->
                units = component.unitsOf(data)
                withView { it.onUnitsLoaded(units) }
            }
        }
    }
}

/** The unit screen reaches its presenter under this name. */
internal val UnitController.viewPresenter: UnitPresenter get() = presenter
