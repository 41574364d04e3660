/*
 * Keeps the app's session and display settings as keys of one SharedPreferences, read and written
 * through the pref delegate and the put, long, list and map helpers. Delegated properties use
 * their own property name as the key. A setter method and a property therefore meet only when the
 * method writes that same name, as setShowLabels does for isLabelVisible. Lists and id-keyed maps
 * are stored as JSON text and parsed again on each read, so each getter returns a freshly built
 * object. The unit, group and mode keys are shared with the group-visibility store through the
 * internal constants.
 */
package app.repository.prefs

import android.content.SharedPreferences
import app.repository.AppSettingsStore
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.AppUser
import com.jalberix.wialon.domain.entities.InfoSectionItem
import com.jalberix.wialon.domain.entities.MapCameraPositionDomain
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.UnitCardConfigurationDomain
import com.jalberix.wialon.domain.entities.menu.NavigationMenuItem
import com.jalberix.wialon.domain.entities.reports.ReportExecutionPropertiesDomain
import org.json.JSONArray
import java.util.SimpleTimeZone

/**
 * The session settings. The monitored units (setGeoFencesVisibility) and the monitoring mode
 * (setRefreshInterval, read as pageCount) are what the interactors store; the visible groups and
 * the selected unit are written by [SharedGroupVisibilityStore] into the same preferences.
 */
class SharedAppSettingsStore(private val p: SharedPreferences) : AppSettingsStore {
    /**
     * 0 stands for no selected unit, while selectedUnitId gives null.
     */
    override val unitId get() = selectedUnitId ?: 0L
    override val selectedUnitId get() = p.long(UNIT_ID)
    override val selectedUnit get() = selectedUnitId?.let { AppUnit(it) }
    /**
     * A delegated value is the stored value under the property's name, or the given default while
     * that key is absent.
     */
    override val isSearchEnabled by p.pref(false)
    override val isFilterEnabled by p.pref(false)
    override val currentGroupId get() = p.long(GROUP_ID)
    /**
     * Stored as the four-element array [templateId, itemId, from, to]; while no array is stored,
     * the default object is returned.
     */
    override var reportProperties: ReportExecutionPropertiesDomain
        get() = p.array("report")?.let { ReportExecutionPropertiesDomain(it.getLong(0), it.getLong(1), it.getLong(2), it.getLong(3)) } ?: ReportExecutionPropertiesDomain()
        set(v) = p.put("report", listOf(v.templateId, v.itemId, v.from, v.to))
    override val isHistoryVisible by p.pref(false)
    /**
     * Only the key's presence counts, so setApiKey(null) and logout both make this false.
     */
    override val isLoggedIn get() = p.contains(API_KEY)
    override val isDebugEnabled by p.pref(false)
    override val localePriority by p.pref(0)
    override var isOfflineMode by p.pref(false)
    /**
     * Parsed from a JSON object such as {"7":[3,4]} into the entry 7 to [3, 4].
     */
    override val unitGroupMap get() = p.groups(UNIT_GROUPS)
    override val isHistoryEnabled by p.pref(false)
    override val currentUser get() = AppUser(p.getString(USER, "")!!)
    override val lastSyncTime by p.pref(0L)
    override val isLoggedOut by p.pref(false)
    override val mapType by p.pref(0)
    override var serverName by p.pref("")
    override val lastUpdateTime by p.pref(0L)
    override val isUnitListVisible by p.pref(true)
    /**
     * The stored offset is in seconds: 10800 becomes a raw offset of 10,800,000 ms, three hours
     * ahead of UTC.
     */
    override val serverTime get() = ServerTime(System.currentTimeMillis(), SimpleTimeZone(p.getInt(TIME_ZONE, 0) * 1000, "server"))
    override val mapCenter get() = p.getLong("mapCenterId", 0) to p.getString("mapCenter", "")!!
    /**
     * Read as [min, max], as setMapZoomRange writes it; 1 to 19 while unset.
     */
    override val mapSize get() = p.array(ZOOM_RANGE)?.let { it.getInt(0) to it.getInt(1) } ?: (1 to 19)
    override val isMapRotated by p.pref(false)
    override val isClusterVisible by p.pref(true)
    /**
     * Truncates the stored float zoom, so 12.9 gives 12.
     */
    override val mapZoom get() = cameraPosition.zoom.toInt()
    /**
     * Writes the key that the isHistoryEnabled delegate reads.
     */
    override fun setTrackingEnabled(enabled: Boolean) = p.put("isHistoryEnabled", enabled)
    override val isTrafficEnabled by p.pref(false)

    /** True when every named permission given is among the stored ones. */
    override fun checkPermission(date: String?, observation: String?, photo: String?) =
        p.getStringSet("permissions", emptySet())!!.containsAll(listOfNotNull(date, observation, photo))
    override var isAnimationEnabled by p.pref(true)
    /**
     * Stamps the key that lastUpdateTime reads.
     */
    override fun refreshSettings() = p.put("lastUpdateTime", System.currentTimeMillis())
    override var themeName by p.pref("light")
    override var isAutoRefresh by p.pref(true)
    override val refreshInterval by p.pref(10_000L)
    override val unitGroupMapCopy get() = HashMap<Long?, MutableList<Long?>?>(unitGroupMap.mapValues { it.value.toMutableList<Long?>() })

    /** The monitored units; with groups (not unitsOnly) also the units of the visible groups, once each if deep. */
    override fun getUnitIds(unitsOnly: Boolean, deep: Boolean) = (p.longs(UNITS) + if (unitsOnly) emptyList() else
        getGroupIds(true).flatMap { unitGroupMap[it].orEmpty() }).let { if (deep) it.distinct() else it }
    override var isGpsEnabled by p.pref(true)
    /**
     * Calls getUnitIds with unitsOnly, so only the stored units count and a unit present just
     * through a group gives -1; with units [5, 7], unitId 7 gives 1.
     */
    override fun getUnitIndexById(unitId: Long) = getUnitIds(unitsOnly = true, deep = false).indexOf(unitId)
    override var navigationMenu: List<NavigationMenuItem>
        get() = p.list(MENU) { a, i -> a.getJSONArray(i).let { NavigationMenuItem(it.getInt(0), it.getBoolean(1)) } }
        set(v) = p.put(MENU, v.map { listOf(it.id, it.isVisible) })

    /** "n/total" for the unit's place among unitIds, while labels are shown. */
    override fun getUnitLabel(unitId: Long, unitIds: LongArray) =
        unitIds.indexOf(unitId).takeIf { isLabelVisible && it >= 0 }?.let { "${it + 1}/${unitIds.size}" }
    /**
     * Writes the key that the isClusterVisible delegate reads.
     */
    override fun setClusterEnabled(isClusterEnabled: Boolean) = p.put("isClusterVisible", isClusterEnabled)
    /**
     * Drops the cached groups, menu, info sections and sync stamp, and keeps the settings and the
     * session.
     */
    override fun clearCache() = p.remove(UNIT_GROUPS, MENU, SECTIONS, "lastSyncTime")
    override fun clearUnitGroups() = p.remove(UNIT_GROUPS)
    override var isNightMode by p.pref(false)

    /** allVisible replaces the stored ids with these; the folder and refreshUi are the caller's. */
    override fun changeGeoFencesVisibility(folderId: Long?, geoFenceIds: MutableList<Long>, enabled: Boolean, allVisible: Boolean, refreshUi: Boolean) {
        // allVisible clears the stored units first, so shown ids replace them and hidden ids leave
        // none.
        if (allVisible) p.remove(UNITS)
        // Example: stored [1, 2] with [2, 3] shown gives [1, 2, 3]; hiding [1] from that leaves
        // [2, 3].
        setGeoFencesVisibility(geoFenceIds, enabled)
    }

    /** The visible groups; none while offline unless allowOffline. */
    override fun getGroupIds(allowOffline: Boolean) = if (allowOffline || !isOfflineMode) p.longs(GROUPS) else emptyList()
    /**
     * Writes the isTrafficEnabled key that the isTrafficEnabled property reads.
     */
    override fun setMapTilesEnabled(isMapTilesEnabled: Boolean) = p.put("isTrafficEnabled", isMapTilesEnabled)
    /**
     * Clears every key in these preferences, including those under the internal constants shared
     * with the group-visibility store.
     */
    override fun clearPreferences() = p.edit().clear().apply()
    /**
     * Removing the API key makes isLoggedIn false, while the user name and the isLoggedOut flag
     * stay stored.
     */
    override fun logout(userName: String?, loggedOut: Boolean) =
        p.edit().remove(API_KEY).putString(USER, userName).putBoolean("isLoggedOut", loggedOut).apply()
    /**
     * Stored as [latitude, longitude, zoom]; a null position removes the key, so cameraPosition
     * falls back to its default.
     */
    override fun setMapCamera(mapCameraPositionDomain: MapCameraPositionDomain?) =
        p.put(CAMERA, mapCameraPositionDomain?.run { listOf(latitude, longitude, zoom) })
    override var isVibrationEnabled by p.pref(true)
    /**
     * Writes the key that the locale property reads; null removes it.
     */
    override fun setLanguageCode(item: String?) = p.put("locale", item)
    override val cameraPosition get() = p.array(CAMERA)?.let { MapCameraPositionDomain(it.getDouble(0), it.getDouble(1), it.getDouble(2).toFloat()) } ?: MapCameraPositionDomain()
    /**
     * "2" stores 2, while non-numeric or null input stores 0.
     */
    override fun setMapType(type: String?) = p.put("mapType", type?.toIntOrNull() ?: 0)
    override val isCompactMode by p.pref(false)

    /** Back to defaults, keeping the session (login, server, user). */
    override fun resetSettings() = p.all.filterKeys { it in SESSION }.let { kept -> clearPreferences(); kept.forEach { p.put(it.key, it.value) } }
    /**
     * Stamps lastSyncTime, the key that the lastSyncTime property reads and clearCache removes.
     */
    override fun reloadSettings() = p.put("lastSyncTime", System.currentTimeMillis())
    override fun setCompactMode(compactMode: Boolean) = p.put("isCompactMode", compactMode)
    override fun setApiKey(apiKey: String?) = p.put(API_KEY, apiKey)
    override var isSoundEnabled by p.pref(true)
    override var locale by p.pref<String?>(null)
    /**
     * Each section is stored as [id, visible]; a null section is stored as JSON null and comes
     * back as null through optJSONArray.
     */
    override var infoSections: MutableList<InfoSectionItem?>
        get() = p.list(SECTIONS) { a, i -> a.optJSONArray(i)?.let { InfoSectionItem(it.getInt(0), it.getBoolean(1)) } }
        set(v) = p.put(SECTIONS, v.map { it?.run { listOf(id, isVisible) } })
    override var unitCardConfig: UnitCardConfigurationDomain
        get() = UnitCardConfigurationDomain(p.list("unitCard", JSONArray::getString))
        set(v) = p.put("unitCard", v.fields)
    override var isLabelVisible by p.pref(true)
    /**
     * Writes the isLabelVisible key that getUnitLabel checks.
     */
    override fun setShowLabels(enabled: Boolean) = p.put("isLabelVisible", enabled)

    /** Shown ids join the monitored units, hidden ones leave them. */
    override fun setGeoFencesVisibility(geoFenceIds: List<Long>, visible: Boolean) =
        p.put(UNITS, p.longs(UNITS).let { if (visible) (it + geoFenceIds).distinct() else it - geoFenceIds.toSet() })
    /**
     * Same key as the group-visibility store's interval and as pageCount.
     */
    override fun setRefreshInterval(index: Int) = p.put(MODE, index)
    override fun setTimeZone(id: Int) = p.put(TIME_ZONE, id)
    override val pageCount get() = p.getInt(MODE, 0)
    override fun setMapZoomRange(zoomRange: Pair<Int, Int>) = p.put(ZOOM_RANGE, zoomRange.toList())
}

/**
 * These four internal keys are also written by the group-visibility store, so both stores see one
 * selection and one mode.
 */
internal const val UNIT_ID = "unitId"
internal const val GROUP_ID = "currentGroupId"
internal const val GROUPS = "visibleGroups"
internal const val MODE = "pageCount"
/**
 * The ids of the monitored units, kept as a JSON array of longs.
 */
private const val UNITS = "units"
private const val API_KEY = "apiKey"
private const val USER = "userName"
private const val UNIT_GROUPS = "unitGroupMap"
private const val TIME_ZONE = "timeZone"
private const val ZOOM_RANGE = "mapZoomRange"
private const val CAMERA = "camera"
private const val MENU = "navigationMenu"
private const val SECTIONS = "infoSections"
/**
 * resetSettings copies these keys out before clearing and writes them back afterwards; clearing
 * first would lose them.
 */
private val SESSION = setOf(API_KEY, USER, "isLoggedOut", "serverName")
