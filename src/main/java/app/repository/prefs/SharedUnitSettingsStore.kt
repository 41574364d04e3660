/*
 * Keeps the user's login, sync markers and per-unit counters in SharedPreferences, with each
 * delegated property stored under its own name. Login state is derived: isLoggedIn needs a
 * non-empty token, and isAuthorized also needs a non-zero userId, so clearSession undoes both. The
 * sync getters answer null rather than 0 while nothing is stored, and isFirstRun stays true until
 * setLastSyncTime first writes.
 */
package app.repository.prefs

import android.content.SharedPreferences
import app.repository.UnitSettingsStore
import com.jalberix.wialon.domain.entities.UnitIconsModel
import java.util.Locale

class SharedUnitSettingsStore(private val p: SharedPreferences) : UnitSettingsStore {
    override var token by p.pref("")
    override var email by p.pref("")
    override var userId by p.pref(0L)
    override var isPushEnabled by p.pref(true)
    /**
     * getUnitIcons reads this back as the icon set's theme mode.
     */
    override fun setThemeMode(themeMode: Int) = p.put(THEME_MODE, themeMode)
    override fun setLastUnitId(unitId: Long) = p.put("lastUnitId", unitId)
    override fun clearSession() = p.remove("token", "userId", "email")
    /**
     * Per-unit key such as "retryCount42"; 0 while unset.
     */
    override fun getRetryCount(unitId: Long) = p.getInt("retryCount$unitId", 0)
    override fun setLastSyncTime(timestamp: Long) = p.put(SYNC_TIME, timestamp)
    override fun setDebugMode(isDebug: Boolean) = p.put("isDebug", isDebug)

    /** The icon set of that theme in the stored theme mode. */
    override fun getUnitIcons(iconName: String) = UnitIconsModel(iconName, p.getInt(THEME_MODE, 0))
    override fun setLastMessageId(messageId: Long) = p.put("lastMessageId", messageId)

    /** The stored list index of a position, the position itself while none is stored. */
    override fun getUnitIndex(listPosition: Long) = p.getInt("unitIndex$listPosition", listPosition.toInt())
    /**
     * Writes the key that isPushEnabled reads.
     */
    override fun setNotificationsEnabled(enabled: Boolean) = p.put("isPushEnabled", enabled)
    override fun setLastTrackId(trackingId: Long) = p.put("lastTrackId", trackingId)
    /**
     * Falls back to the device language while none is stored.
     */
    override val language get() = p.getString("language", null) ?: Locale.getDefault().language
    override val lastGroupId by p.pref(0L)
    override var isMapLayerVisible by p.pref(true)
    override fun setLastSyncId(syncId: Long) = p.put(SYNC_ID, syncId)
    override val serverId by p.pref(0L)
    override val serverUrl by p.pref("")
    /**
     * Null while the key is absent.
     */
    override val sessionTimeout get() = p.int("sessionTimeout")
    override val isLoggedIn get() = token.isNotEmpty()
    override val isSyncing by p.pref(false)

    /** First run until the first sync. */
    override val isFirstRun get() = !p.contains(SYNC_TIME)
    override val lastSyncTime get() = p.long(SYNC_TIME)
    override val lastSyncId get() = p.long(SYNC_ID)
    override val lastLoginTime by p.pref(0L)
    override val isLocationAllowed by p.pref(false)
    override val isAuthorized get() = isLoggedIn && userId != 0L
}

private const val THEME_MODE = "themeMode"
private const val SYNC_TIME = "lastSyncTime"
private const val SYNC_ID = "lastSyncId"
