/*
 * Builds a map from each unit to its current state and sets report-template and command flags on
 * the units before returning it. doExecute pairs units with states by id, then applyFlags changes
 * the unit objects in place.
 */
package app.interactor

import app.repository.AppSettingsStore
import app.repository.ReportRepository
import app.repository.UnitInfoRepository
import app.repository.UnitRepository
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.entities.reports.ItemType
import core.UseCase
import core.right

class UnitListWithFlagsLoader(
    private val items: UnitRepository,
    private val commands: UnitInfoRepository,
    private val reports: ReportRepository,
    private val session: AppSettingsStore,
) : UseCase<Any>() {

    private fun applyFlags(
        map: Map<AppUnit, UnitState?>,
    ) {
        val templates = reports.reportTemplates
        map.entries.forEach { (unit, _) ->
            val hasTemplates = templates?.any { template ->
                template.itemType == ItemType.UNITS
            } ?: false
            // The check does not depend on the unit, so either every unit is flagged or none is;
            // flags are only ever set to true, never cleared.
            if (!templates.isNullOrEmpty() && hasTemplates) {
                unit.hasReportTemplates = true
            }
            // userAccessLevel must be non-null for each unit or this throws; a non-empty history
            // marks the unit as having commands.
            val history = commands.getUnitHistory(
                unit.id,
                unit.userAccessLevel!!
            )
            if (history.isNotEmpty()) {
                unit.hasCommands = true
            }
        }
    }

    override suspend fun doExecute(): Any {
        // When unitStates is null, or a unit has no entry, that unit maps to a null state.
        val map = items.unitStates

        return right(
            items.unitsList.associateWith { map?.get(it.id) }
                .also { applyFlags(it) }
        )
    }
}
