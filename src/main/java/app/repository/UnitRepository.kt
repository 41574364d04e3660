/*
 * Gives access to units, their groups, states, positions, parameters and tags, and to changes on
 * them such as selection, removal, property updates and a loaded flag.
 */
package app.repository

import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.domain.entities.Parameter
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.Resource
import com.jalberix.wialon.domain.entities.Sensor
import com.jalberix.wialon.domain.entities.SimpleUnit
import com.jalberix.wialon.domain.entities.UnitState

/**
 * Tags are read as Triples with nullable parts but written through updateUnitTags as non-null
 * Triples.
 */
interface UnitRepository {
    // getters
    fun getUnitTags(unitIds: LongArray): Map<Long, List<Triple<Int?, Int?, String?>>>
    /**
     * unitTotal is an Int, while unitCount below is a Long.
     */
    val unitTotal: Int
    val units: List<AppUnit>
    val simpleUnits: List<SimpleUnit>
    val resources: List<Resource>
    val unitGroups: List<Group>
    val unitStates: Map<Long, UnitState>
    val unitsList: List<AppUnit>
    val unitCount: Long
    val unitSensorsList: List<Sensor?>
    /**
     * Has the same signature as getUnitParameterValues, but the two are separate members that
     * implementations may answer differently. The outer list may be null.
     */
    fun getUnitParameters(unitIds: List<Long>, refresh: Boolean): List<List<Parameter>>?

    fun getUnitState(id: Long): UnitState?

    fun getActiveUnits(isGloballyActive: Boolean): List<AppUnit?>

    /**
     * Returns null when no position is given for the unit id.
     */
    fun getUnitPosition(unitId: Long): Position?

    fun getUnit(id: Long): AppUnit?

    fun getUnitField(unit: Long, theme: String?): String

    // functions
    fun selectUnit(unitId: Long?)

    /**
     * One inner list for each requested unit id is the shape the type allows, but the interface
     * does not enforce it.
     */
    fun getUnitParameterValues(unitIds: List<Long>, refresh: Boolean): List<List<Parameter>>?

    fun updateUnitTags(unitId: Long, tags: List<Triple<Int, Int, String>>)

    /**
     * Returns Unit, so removal cannot report failure through a return value.
     */
    fun removeUnit(unitId: Long)
    /**
     * keyName, propertyValue and isEnabled may each be null.
     */
    fun updateUnitProperty(unitId: Long, keyName: String?, propertyValue: String?, isEnabled: Boolean?)
    /**
     * Takes a String key rather than a unit id; the list may contain null positions.
     */
    fun getUnitPositionsRange(key: String, timeDiff: Long, interval: Long, limit: Long): List<Position?>

    /**
     * isUnitsLoaded and setUnitsLoaded both take a force flag; its meaning is left to
     * implementations.
     */
    fun isUnitsLoaded(force: Boolean): Boolean

    fun setUnitsLoaded(force: Boolean)

    /**
     * With applyFilter, callers get groups, which may be null, mapped to nullable lists of
     * nullable units.
     */
    fun getUnitsByGroup(applyFilter: Boolean): Map<Group?, List<AppUnit?>?>
}
