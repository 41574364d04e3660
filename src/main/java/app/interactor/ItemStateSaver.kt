/*
 * Writes a prepared map of group visibility states to the store, using the session's pageCount as
 * the interval. configure must be called before execution.
 */
package app.interactor

import app.repository.AppSettingsStore
import app.repository.GroupVisibilityStore
import com.jalberix.wialon.domain.entities.Group
import core.UseCase
import core.right

class ItemStateSaver(
    private val itemStates: GroupVisibilityStore,
    private val session: AppSettingsStore,
) : UseCase<Any>() {
    /**
     * Reading this before configure throws UninitializedPropertyAccessException.
     */
    private lateinit var states: Map<Group, Boolean>
    private var notify: Boolean? = null

    override suspend fun doExecute(): Any {
        itemStates.updateGroupVisibility(
            interval = session.pageCount,
            states = states
        )
        return right(Unit)
    }

    fun configure(
        states: Map<Group, Boolean>,
        notify: Boolean
    ): ItemStateSaver {
        this.states = states
        this.notify = notify
        return this
    }
}
