/*
 * Turns group visibility polling on or off in the store, according to the parameters set by
 * configure.
 */
package app.interactor

import app.repository.GroupVisibilityStore
import core.UseCase
import core.right

class ItemStatePolling(private val itemStates: GroupVisibilityStore) : UseCase<Any>() {

    private var enabled: Boolean? = null
    private var itemId: Long? = null
    private val active = true
    /**
     * Defaults to 2000 ms, and configure resets it to that default when no interval is given.
     */
    private var intervalMs: Long = 2000L

    override suspend fun doExecute(): Any {
        if (!active) return right(Unit)

        // enabled must be set through configure first, or the assertion throws; when enabled, a
        // null itemId is passed through to the store.
        if (enabled!!) {
            itemStates.setGroupVisible(intervalMs, itemId)
        } else {
            itemStates.clearGroupVisibility()
        }

        return right(Unit)
    }

    fun configure(
        enabled: Boolean,
        intervalMs: Long = 2000L,
        itemId: Long? = null
    ): ItemStatePolling {
        this.itemId = itemId
        this.enabled = enabled
        this.intervalMs = intervalMs
        return this
    }
}
