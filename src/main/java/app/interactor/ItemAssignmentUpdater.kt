/*
 * Applies a selection of units or groups for a given mode, then logs an analytics event.
 * observeAssignment sets unitMode from the mode, chooses the unit path or the group path, and runs
 * it inside executeUseCase. The unit path compares the requested ids with the active units and
 * pushes the differences to the syncer. The group path builds a visibility map for the group
 * store. Both paths save the mode as the refresh interval.
 */
package app.interactor

import app.repository.AnalyticsRepository
import app.repository.AppSettingsStore
import app.repository.GroupVisibilityStore
import app.repository.UnitDataSyncer
import app.repository.UnitRepository
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.Group
import core.Either
import core.UseCase
import core.right
import failure.Failure
import kotlinx.coroutines.flow.Flow

class ItemAssignmentUpdater(
    private val items: UnitRepository,
    private val batch: UnitDataSyncer,
    private val itemStates: GroupVisibilityStore,
    private val session: AppSettingsStore,
    private val analytics: AnalyticsRepository
) : UseCase<Unit>() {

    /**
     * Set on every observeAssignment call and read by both assignment paths; it is true only when
     * mode is 1.
     */
    private var unitMode: Boolean = true

    /**
     * With ids [1,2] and active units [2,3]: hiddenUnits is [1], actualUnits is [3], and all
     * requested ids go as forceUnits.
     */
    private fun assignUnits(
        ids: List<Long>,
        mode: Int
    ) {
        // Null entries from the repository are dropped before the comparison.
        val activeUnits = items.getActiveUnits(unitMode).filterNotNull()
        val hiddenUnits = mutableListOf<Long>()
        val actualUnits = mutableListOf<Long>()

        // Ids that are not active yet
        ids.forEach { id ->
            val unit = activeUnits.firstOrNull { it.id == id }
            if (unit == null) {
                hiddenUnits.add(id)
            }
        }

        // Active units that are no longer requested
        activeUnits.forEach { unit ->
            val id = ids.firstOrNull { it == unit.id }
            if (id == null) {
                actualUnits.add(unit.id)
            }
        }

        // hiddenUnits and actualUnits hold only the differences, while forceUnits carries the full
        // requested list; mode is passed as the refresh interval.
        batch.syncUnitData(
            unitId = session.unitId,
            hiddenUnits = hiddenUnits,
            actualUnits = actualUnits,
            forceUnits = ids,
            refreshInterval = mode,
            theme = session.themeName
        )

        session.setRefreshInterval(mode)
        // Visibility is stored for the requested ids under the current unitMode.
        session.setGeoFencesVisibility(ids, unitMode)
    }

    private fun assignGroups(
        ids: List<Long>,
        mode: Int
    ) {
        val groups = items.unitGroups
        val presentGroups = items
            .getUnitsByGroup(unitMode)
            .keys.filterNotNull()
        // Only groups found in the repository's unitGroups get an entry, so unknown ids are
        // skipped.
        val states = mutableMapOf<Group, Boolean>()

        ids.forEach { id ->
            val group = presentGroups.firstOrNull { it.id == id }
            // Requested groups that currently have no units are marked visible.
            if (group == null) {
                val item = groups.firstOrNull { it.id == id }
                if (item != null) {
                    states[item] = true
                }
            }
        }

        // Groups that have units are set true if requested and false otherwise; for example,
        // requested [5] with present groups 5 and 7 gives 5 true and 7 false.
        presentGroups.forEach { group ->
            val id = ids.firstOrNull { it == group.id }
            val item = groups.firstOrNull { it.id == group.id }
            if (item != null) {
                states[item] = id != null
            }
        }

        session.setRefreshInterval(mode)
        itemStates.updateGroupVisibility(
            interval = mode,
            states = states
        )
    }

    fun observeAssignment(
        byUnits: Boolean,
        itemsIds: List<Long>,
        mode: Int
    ): Flow<Either<Failure, Unit>> = executeUseCase {
        // Any mode other than 1 makes unitMode false.
        unitMode = mode == 1
        if (byUnits) {
            assignUnits(itemsIds, mode)
        } else {
            assignGroups(itemsIds, mode)
        }
        // Logged only after the chosen path finishes, so an exception during assignment skips the
        // event.
        analytics.logEvent(
            AnalyticsEvent("path_unitlist_changed")
        )
        Unit
    }
}
