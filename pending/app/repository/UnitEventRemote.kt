package app.repository

import com.jalberix.wialon.domain.entities.UnitEvent

interface UnitEventRemote {

    /**
     * endIndex, period and eventId may be null. The returned list and its elements may be null
     * too.
     */
    fun getUnitEventsPage(
        unitId: Long,
        index: Int,
        endIndex: Int?,
        period: Int?,
        eventId: Int?,
        inlesExcludes: Boolean
    ): List<UnitEvent?>?
}
