package app.interactor

import app.repository.AddressRepository
import app.repository.AnalyticsRepository
import app.repository.AppSettingsStore
import app.repository.GroupVisibilityStore
import app.repository.ReportRepository
import app.repository.UnitDataSyncer
import app.repository.UnitInfoRepository
import app.repository.UnitRepository
import com.jalberix.wialon.domain.entities.Address
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.entities.reports.ItemType
import com.jalberix.wialon.domain.entities.reports.Template
import core.Either
import errors.UseCaseError
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unitinfo.UnitInfo

/** A stand-in for the members a test does not reach: each call fails. */
private inline fun <reified T> unused(): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ -> TODO(m.name) } as T

@RunWith(RobolectricTestRunner::class)
class InteractorsTest {
    private val logged = mutableListOf<String>()
    private val analytics = object : AnalyticsRepository {
        override fun logEvent(event: AnalyticsEvent) { logged += event.name }
    }
    private val session = object : AppSettingsStore by unused() {
        // The unit id and theme show up again in the arguments the syncer records.
        override val unitId = 5L
        override var themeName = "dark"
        override fun setRefreshInterval(index: Int) {}
        override fun setGeoFencesVisibility(geoFenceIds: List<Long>, visible: Boolean) {}
    }

    private fun loadFlags(templates: List<Template>, history: Map<Long, Int>): Map<AppUnit, UnitState?> {
        val items = object : UnitRepository by unused() {
            override val unitsList = listOf(AppUnit(1, userAccessLevel = 10), AppUnit(2, userAccessLevel = 20))
            override val unitStates = mapOf(1L to UnitState())
        }
        val commands = object : UnitInfoRepository by unused() {
            // Returns as many history entries as the map gives for the start time, and none for
            // other start times.
            override fun getUnitHistory(id: Long, startTime: Long) = List(history[startTime] ?: 0) { UnitInfo() }
        }
        val reports = object : ReportRepository by unused() {
            override val reportTemplates = templates
        }
        val result = runBlocking { UnitListWithFlagsLoader(items, commands, reports, session).doExecute() }
        @Suppress("UNCHECKED_CAST")
        return (result as Either.Right<Map<AppUnit, UnitState?>>).r
    }

    @Test
    fun flagsFollowUnitTemplatesAndCommandHistory() {
        val flagged = loadFlags(listOf(Template("trips", ItemType.UNITS)), mapOf(20L to 1))
        // Units keep the repository's order; unit 1 has access level 10 and unit 2 has 20.
        assertEquals(listOf(1L, 2L), flagged.keys.map { it.id })
        // A units template marks both units as having templates. Only unit 2, whose history call
        // is the one made with start time 20, gets commands.
        assertEquals(listOf(false to true, true to true), flagged.keys.map { it.hasCommands to it.hasReportTemplates })
        // A state is kept only for unit 1, the only unit with an entry in unitStates.
        assertEquals(listOf(true, false), flagged.values.map { it != null })

        val plain = loadFlags(listOf(Template("fences", ItemType.GEOFENCES)), emptyMap())
        // A geofences-only template and an empty history leave every flag false.
        assertEquals(listOf(false to false, false to false), plain.keys.map { it.hasCommands to it.hasReportTemplates })
    }

    private fun updater(synced: MutableList<Any?>, groupStates: MutableMap<Group, Boolean>): ItemAssignmentUpdater {
        val items = object : UnitRepository by unused() {
            override val unitGroups = listOf(Group(1), Group(2), Group(3))
            override fun getActiveUnits(isGloballyActive: Boolean) = listOf(AppUnit(2), AppUnit(3))
            // Group 2 maps to a null unit list here.
            override fun getUnitsByGroup(applyFilter: Boolean) = mapOf<Group?, List<AppUnit?>?>(Group(2) to null)
        }
        val syncer = object : UnitDataSyncer by unused() {
            override fun syncUnitData(unitId: Long, hiddenUnits: List<Long?>, actualUnits: List<Long?>,
                                      forceUnits: List<Long?>, refreshInterval: Int, theme: String?) {
                synced.addAll(listOf(unitId, hiddenUnits, actualUnits, forceUnits, refreshInterval, theme))
            }
        }
        val visibility = object : GroupVisibilityStore by unused() {
            override fun updateGroupVisibility(interval: Int, states: Map<Group, Boolean>) { groupStates.putAll(states) }
        }
        return ItemAssignmentUpdater(items, syncer, visibility, session, analytics)
    }

    @Test
    fun assignmentComputesHiddenAndActualUnitsAndGroupStates() {
        val synced = mutableListOf<Any?>()
        val states = mutableMapOf<Group, Boolean>()
        val byUnits = runBlocking { updater(synced, states).observeAssignment(true, listOf(1, 2), 1).first() }
        assertEquals(Either.Right(Unit), byUnits)
        // The sync gets unit 5 from the session, hidden [1], actual [3], the passed ids as force
        // units, interval 1 and theme dark.
        assertEquals(listOf(5L, listOf(1L), listOf(3L), listOf(1L, 2L), 1, "dark"), synced)

        runBlocking { updater(synced, states).observeAssignment(false, listOf(1), 0).first() }
        // Grouped assignment of group 1 gives group 1 true and group 2 false, and group 3 is
        // absent from the states.
        assertEquals(mapOf(Group(1) to true, Group(2) to false), states)
        // Each assignment logs the same event, one per call.
        assertEquals(listOf("path_unitlist_changed", "path_unitlist_changed"), logged)
    }

    private fun addresses(answer: () -> List<Address>?) = runBlocking {
        GetAddresses(object : AddressRepository by unused() {
            override fun getAddressesByPosition(position: Position) = answer()
        }).observeAddresses(Position(53.9, 27.5)).first()
    }

    @Test
    fun addressesFailAsNotFoundOrRequestFailed() {
        val found = listOf(Address())
        assertEquals(Either.Right(found), addresses { found })
        // Both an empty list and null count as not found.
        assertEquals(Either.Left(UseCaseError.NotFound), addresses { emptyList() })
        assertEquals(Either.Left(UseCaseError.NotFound), addresses { null })
        // error throws IllegalStateException, which turns into RequestFailed instead of escaping
        // the flow.
        assertEquals(Either.Left(UseCaseError.RequestFailed), addresses { error("offline") })
    }
}
