package server

import app.repository.UnitInfoRepository
import app.repository.UnitRepository
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.domain.entities.Parameter
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.Resource
import com.jalberix.wialon.domain.entities.Sensor
import com.jalberix.wialon.domain.entities.SimpleUnit
import com.jalberix.wialon.domain.entities.UnitState
import org.json.JSONObject
import unitinfo.UnitInfo
import unitinfo.UnitSensor

/**
 * Stand-in for the fleet server's units, from the data file's "units" (id, name, lat, lon, speed,
 * time, iconUrl, userAccessLevel, hardware, commands) and "hardware" (id, its fields' text by
 * theme name). A unit's fields are read by name through [getUnitField]; a unit without lat/lon
 * has no position. Property updates change the data.
 */
class StubUnitRepository(private val server: FleetServer) : UnitRepository {

    private fun unit(id: Long): JSONObject? = server.list("units").firstOrNull { it.getLong("id") == id }

    private fun JSONObject.toUnit() = AppUnit(
        getLong("id"),
        if (has("userAccessLevel")) getLong("userAccessLevel") else null,
        if (has("hardware")) getLong("hardware") else null
    )

    override val unitsList: List<AppUnit> get() = server.list("units").map { it.toUnit() }
    override val units: List<AppUnit> get() = unitsList
    override val unitTotal: Int get() = unitsList.size
    override val unitCount: Long get() = unitsList.size.toLong()
    override val unitStates: Map<Long, UnitState> get() = unitsList.associate { it.id to UnitState() }
    override val simpleUnits: List<SimpleUnit> get() = emptyList()
    override val resources: List<Resource> get() = emptyList()
    override val unitGroups: List<Group> get() = emptyList()
    override val unitSensorsList: List<Sensor?> get() = emptyList()

    override fun getUnit(id: Long): AppUnit? = unit(id)?.toUnit()

    override fun getUnitPosition(unitId: Long): Position? =
        unit(unitId)?.takeIf { it.has("lat") && it.has("lon") }?.let { Position(it.getDouble("lat"), it.getDouble("lon")) }

    /**
     * The unit's field [theme] as text, else the field of the data file's "hardware" [unit] (the
     * info loader asks a unit's hardware for its fields by theme name); empty when both lack it.
     */
    override fun getUnitField(unit: Long, theme: String?): String =
        listOfNotNull(unit(unit), server.list("hardware").firstOrNull { it.getLong("id") == unit })
            .firstOrNull { it.has(theme ?: "") }?.optString(theme) ?: ""

    override fun updateUnitProperty(unitId: Long, keyName: String?, propertyValue: String?, isEnabled: Boolean?) {
        if (keyName != null && isEnabled != false) unit(unitId)?.put(keyName, propertyValue)
    }

    override fun getUnitState(id: Long): UnitState? = if (unit(id) != null) UnitState() else null
    override fun getActiveUnits(isGloballyActive: Boolean): List<AppUnit?> = unitsList
    private val tags = mutableMapOf<Long, List<Triple<Int, Int, String>>>()
    private var loaded = false

    /** The unit the app last selected (UnitInitialization). */
    var selectedUnitId: Long? = null
        private set

    override fun getUnitTags(unitIds: LongArray): Map<Long, List<Triple<Int?, Int?, String?>>> =
        unitIds.filter { it in tags }.associateWith { tags.getValue(it) }
    override fun getUnitParameters(unitIds: List<Long>, refresh: Boolean): List<List<Parameter>>? = null
    override fun getUnitParameterValues(unitIds: List<Long>, refresh: Boolean): List<List<Parameter>>? = null
    override fun selectUnit(unitId: Long?) {
        selectedUnitId = unitId
    }

    override fun updateUnitTags(unitId: Long, tags: List<Triple<Int, Int, String>>) {
        this.tags[unitId] = tags
    }

    override fun removeUnit(unitId: Long) {
        val array = server.data.getJSONArray("units")
        (0 until array.length()).firstOrNull { array.getJSONObject(it).getLong("id") == unitId }?.let(array::remove)
    }
    override fun getUnitPositionsRange(key: String, timeDiff: Long, interval: Long, limit: Long): List<Position?> = emptyList()
    override fun isUnitsLoaded(force: Boolean): Boolean = loaded && !force

    override fun setUnitsLoaded(force: Boolean) {
        loaded = force
    }
    override fun getUnitsByGroup(applyFilter: Boolean): Map<Group?, List<AppUnit?>?> = mapOf(null to unitsList)
}

/**
 * Stand-in for the fleet server's unit info: a unit's command history is its "commands" in the
 * data file, and [updateUnitInfo] records a command sent (installCode) under "sentCommands".
 */
class StubUnitInfoRepository(private val server: FleetServer) : UnitInfoRepository {

    fun commands(id: Long): List<String> =
        server.list("units").firstOrNull { it.getLong("id") == id }?.optJSONArray("commands")
            ?.let { a -> (0 until a.length()).map { a.getString(it) } } ?: emptyList()

    override fun getUnitHistory(id: Long, startTime: Long): List<UnitInfo> = commands(id).map { UnitInfo() }

    override fun updateUnitInfo(installUnitIds: LongArray, installCode: String?, lastKnownSerialNumber: String?) {
        val sent = server.data.optJSONArray("sentCommands") ?: org.json.JSONArray().also { server.data.put("sentCommands", it) }
        installUnitIds.forEach { sent.put(JSONObject().put("unitId", it).put("command", installCode)) }
    }

    override fun getUnitSensors(id: Long): Set<UnitSensor> = emptySet()
    override fun getUnitInfo(id: Long, property: String): UnitInfo? = null
    override fun getUnitPositions(from: Long, to: Long, startTime: Long, endTime: Int): Any = emptyList<Position>()
    override fun getUnitsByIds(installUnitIds: LongArray): Map<Long?, List<String?>?> = emptyMap()
}
