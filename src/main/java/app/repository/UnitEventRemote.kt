package app.repository

import com.jalberix.wialon.domain.entities.UnitEvent

interface UnitEventRemote {

    /**
     * toTimestamp, offset and count may be null. The returned list and its elements may be null
     * too.
     */
    fun getUnitEventsPage(
        itemId: Long,
        fromTimestamp: Int,
        toTimestamp: Int?,
        offset: Int?,
        count: Int?,
        descending: Boolean
    ): List<UnitEvent?>?
}
