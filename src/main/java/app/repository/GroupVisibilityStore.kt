/*
 * Sets group visibility in bulk from a Group-to-Boolean map, per unit with a nullable groupId, or
 * clears it.
 */
package app.repository

import com.jalberix.wialon.domain.entities.Group

interface GroupVisibilityStore {
    fun updateGroupVisibility(interval: Int, states: Map<Group, Boolean>)

    fun setGroupVisible(unitId: Long, groupId: Long?)

    fun clearGroupVisibility()
}
