package unit

import app.interactor.UnitInfoLoader
import app.interactor.UnitInitialization
import app.interactor.UnitListWithFlagsLoader
import app.repository.LogAnalyticsRepository
import app.unit.UnitPresenter
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.AppUnit
import core.UseCase
import events.SessionEvent
import fenbefen.UnitLocation
import fenbefen.UnitModel
import modules.AppModule
import modules.NetworkModule
import unitinfo.UnitViewModel

/** The units list and unit screen's part of the app graph. */
class UnitComponent(private val app: AppModule, private val network: NetworkModule) {

    private val analytics = LogAnalyticsRepository()

    /** The units list: the units, flagged for commands and report templates, keyed with their states. */
    fun unitsLoader(): UseCase<Any> =
        UnitListWithFlagsLoader(network.units, network.unitInfo, network.reports, app.appSettings)

    /** A unit's info page: its stored info sections, fields, state and events. */
    fun unitInfoLoader() = UnitInfoLoader(network.unitEvents, app.appSettings, network.units)

    /** Selects a unit on the server. */
    fun unitInitialization() = UnitInitialization(network.unitEvents, app.appSettings, network.units)

    /** The units of the loader's result, whose keys they are. */
    fun unitsOf(result: Any): List<UnitModel> = (result as Map<*, *>).keys.filterIsInstance<AppUnit>().map { toModel(it) }

    fun toModel(unit: AppUnit): UnitModel {
        val units = network.units
        return UnitModel(
            unit.id,
            units.getUnitField(unit.id, "name"),
            units.getUnitField(unit.id, "iconUrl").ifEmpty { null },
            units.getUnitPosition(unit.id)?.let { UnitLocation(it.latitude, it.longitude) },
            units.getUnitField(unit.id, "speed").toIntOrNull() ?: 0,
            units.getUnitField(unit.id, "time").toLongOrNull() ?: 0,
            unit.hasCommands,
            unit.hasReportTemplates
        )
    }

    fun location(unitId: Long): UnitLocation? =
        network.units.getUnitPosition(unitId)?.let { UnitLocation(it.latitude, it.longitude) }

    fun commands(unitId: Long): List<String> = network.unitInfo.commands(unitId)

    fun sendCommand(unitIds: LongArray, command: String) = network.unitInfo.updateUnitInfo(unitIds, command, null)

    fun renameUnit(unitId: Long, name: String) {
        network.units.updateUnitProperty(unitId, "name", name, true)
        app.events.publish(SessionEvent.UNIT_UPDATE)
    }

    fun log(name: String, param: String? = null) = analytics.logEvent(AnalyticsEvent(name, param?.let { "source" }, param))

    fun unitPresenter() = UnitPresenter(this)

    fun unitViewModel() = UnitViewModel(this::location)
}
