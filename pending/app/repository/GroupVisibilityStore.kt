package app.repository

import com.jalberix.wialon.domain.entities.Group

interface GroupVisibilityStore {
    /**
     * The visibility map allows a null Group key.
     */
    fun updateGroupVisibility(index: Int, visibility: Map<Group?, Boolean>)

    fun setGroupVisible(unitId: Long, groupId: Long?)

    fun clearGroupVisibility()
}
