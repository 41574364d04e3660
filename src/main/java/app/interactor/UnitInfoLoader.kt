/*
 * Gathers what a unit's info view needs into one UnitForInfo: the configured sections, the unit,
 * its state, its hardware fields and its events. configure supplies the unit id and the flag
 * passed when marking events read, and it must come before execution.
 */
package app.interactor

import app.repository.AppSettingsStore
import app.repository.UnitEventRepository
import app.repository.UnitRepository
import com.jalberix.wialon.domain.entities.UnitForInfo
import core.UseCase
import core.right

class UnitInfoLoader(
    private val events: UnitEventRepository,
    private val session: AppSettingsStore,
    private val items: UnitRepository,
) : UseCase<Any>() {
    private var unitId: Long? = null
    private var includeEvents: Boolean = false

    override suspend fun doExecute(): Any {
        val sections = session.infoSections
        // Events are marked read before any lookup, and a failure here is not caught.
        events.setEventRead(unitId!!, includeEvents)
        val state = items.getUnitState(unitId!!)
        val item = items.getUnit(unitId!!)

        // A missing unit or hardware throws inside the try, so fields becomes null instead of
        // failing the whole load.
        val fields = try {
            items.getUnitField(unit = item!!.hardware!!, theme = session.themeName)
        } catch (e: Exception) {
            null
        }

        // A failure to load events gives an empty list.
        val unitEvents = try {
            events.getUnitEvents(unitId!!)
        } catch (e: Exception) {
            emptyList()
        }

        return right(
            UnitForInfo(sections, item, state, fields, unitEvents)
        )
    }

    fun configure(unitId: Long, includeEvents: Boolean): UnitInfoLoader {
        this.unitId = unitId
        this.includeEvents = includeEvents
        return this
    }
}
