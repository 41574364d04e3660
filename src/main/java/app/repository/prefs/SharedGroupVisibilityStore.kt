package app.repository.prefs

import android.content.SharedPreferences
import app.repository.GroupVisibilityStore
import com.jalberix.wialon.domain.entities.Group

/** Group visibility, in the preferences of [SharedAppSettingsStore] (its getGroupIds, currentGroupId, unitId read it). */
class SharedGroupVisibilityStore(private val p: SharedPreferences) : GroupVisibilityStore {
    /** interval is the monitoring mode, stored as the settings' pageCount. */
    override fun updateGroupVisibility(interval: Int, states: Map<Group, Boolean>) = p.put(MODE, interval).also {
        p.put(GROUPS, states.entries.fold(p.longs(GROUPS).toList()) { ids, (g, on) -> if (on) (ids + g.id).distinct() else ids - g.id })
    }

    override fun setGroupVisible(unitId: Long, groupId: Long?) = p.put(UNIT_ID, unitId).also { p.put(GROUP_ID, groupId) }

    override fun clearGroupVisibility() = p.remove(GROUPS, GROUP_ID, UNIT_ID)
}
