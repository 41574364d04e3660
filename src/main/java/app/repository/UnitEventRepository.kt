/*
 * Reads events for a unit, marks an event read, and fetches positions tied to an event.
 */
package app.repository

import core.ApiException
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitEvent

interface UnitEventRepository {

    fun getUnitEvents(unitId: Long): List<UnitEvent>

    /**
     * The only member here that declares ApiException.
     */
    @Throws(ApiException::class)
    fun setEventRead(eventId: Long, value: Boolean)

    /**
     * The result may be null; it takes three Long ids.
     */
    fun getEventPositions(id: Long, eventId: Long, unitId: Long): List<Position>?
}
