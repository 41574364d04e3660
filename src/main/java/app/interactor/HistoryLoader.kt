/*
 * Fetches one page of a unit's event history, using parameters that configure stores before the
 * base class runs doExecute. The loader keeps state, so configure must come first, and the values
 * stay until the next configure call.
 */
package app.interactor

import app.repository.UnitEventRemote
import core.UseCase
import core.right

class HistoryLoader(
    private val history: UnitEventRemote
) : UseCase<Any>() {
    private var itemId: Long? = null
    private var fromTime: Int? = null
    private var toTime: Int? = null
    private var offset: Int? = null
    private var count: Int? = null
    private var descending: Boolean = false

    /**
     * itemId and fromTime are required, and executing before configure throws on the non-null
     * assertions; toTime, offset and count may stay null.
     */
    override suspend fun doExecute(): Any = right(
        history.getUnitEventsPage(
            itemId = itemId!!,
            fromTimestamp = fromTime!!,
            toTimestamp = toTime,
            offset = offset,
            count = count,
            descending = descending
        )
    )

    /**
     * Returns this, so configuration can be chained straight into execution.
     */
    fun configure(
        itemId: Long,
        fromTime: Int,
        toTime: Int?,
        offset: Int?,
        count: Int?,
        descending: Boolean = false
    ): HistoryLoader {
        this.itemId = itemId
        this.fromTime = fromTime
        this.toTime = toTime
        this.offset = offset
        this.count = count
        this.descending = descending
        return this
    }
}
