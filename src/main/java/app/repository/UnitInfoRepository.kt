/*
 * Reads unit sensors, info, history and positions, and updates unit info in bulk for an array of
 * ids.
 */
package app.repository

import core.ApiException
import unitinfo.UnitInfo
import unitinfo.UnitSensor

interface UnitInfoRepository {

    fun getUnitSensors(id: Long): Set<UnitSensor>

    fun getUnitInfo(id: Long, property: String): UnitInfo?

    fun getUnitHistory(id: Long, startTime: Long): List<UnitInfo>

    /**
     * Returns Any, so callers must cast the result themselves. endTime is an Int, while the other
     * range arguments are Long.
     */
    fun getUnitPositions(from: Long, to: Long, startTime: Long, endTime: Int): Any

    /**
     * Declares ApiException. installCode and lastKnownSerialNumber may be null.
     */
    @Throws(ApiException::class)
    fun updateUnitInfo(installUnitIds: LongArray, installCode: String?, lastKnownSerialNumber: String?)

    /**
     * Map keys, list values and list elements may all be null.
     */
    fun getUnitsByIds(installUnitIds: LongArray): Map<Long?, List<String?>?>
}
