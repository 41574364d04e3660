/*
 * Holds per-user and per-unit settings: token, email, push and layer flags are writable vars.
 * Sync, login and server state are read-only, and last-used ids are written through setters.
 */
package app.repository

import com.jalberix.wialon.domain.entities.UnitIconsModel

interface UnitSettingsStore {
    var token: String
    var email: String
    var userId: Long
    var isPushEnabled: Boolean
    fun setThemeMode(themeMode: Int)
    fun setLastUnitId(unitId: Long)
    fun clearSession()
    /**
     * Returns a retry count for the given unit id.
     */
    fun getRetryCount(unitId: Long): Int
    fun setLastSyncTime(timestamp: Long)
    fun setDebugMode(isDebug: Boolean)
    fun getUnitIcons(iconName: String): UnitIconsModel
    fun setLastMessageId(messageId: Long)
    /**
     * Takes a Long list position and returns an Int index.
     */
    fun getUnitIndex(listPosition: Long): Int
    fun setNotificationsEnabled(enabled: Boolean)
    fun setLastTrackId(trackingId: Long)
    val language: String
    val lastGroupId: Long
    var isMapLayerVisible: Boolean
    fun setLastSyncId(syncId: Long)
    val serverId: Long
    val serverUrl: String
    /**
     * sessionTimeout may be null. lastSyncTime and lastSyncId are nullable too, while
     * lastLoginTime is not.
     */
    val sessionTimeout: Int?
    val isLoggedIn: Boolean
    val isSyncing: Boolean
    val isFirstRun: Boolean
    val lastSyncTime: Long?
    val lastSyncId: Long?
    val lastLoginTime: Long
    val isLocationAllowed: Boolean
    val isAuthorized: Boolean
}
