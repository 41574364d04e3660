/*
 * Keeps the app's settings, session and cached server data in one SharedPreferences, behind the
 * AppPreferences contract. Simple values go through plain SharedPreferences getters, edits or the
 * pref delegates. Lists, maps and records are written with the put and putMap helpers and read
 * back with list, map, array, groups and longs. Each record is stored as a positional array, so a
 * reader must use the same element order as its writer. The group map under GROUPS is shared
 * state: saveSession, setGroupUnits and removeUnit write it, and the group-based unit queries read
 * it together with the visible-group ids under VISIBLE_GROUPS.
 */
package app.api.prefs

import android.content.SharedPreferences
import app.api.AppPreferences
import app.repository.prefs.array
import app.repository.prefs.groups
import app.repository.prefs.int
import app.repository.prefs.list
import app.repository.prefs.long
import app.repository.prefs.longs
import app.repository.prefs.map
import app.repository.prefs.pref
import app.repository.prefs.put
import app.repository.prefs.putMap
import app.repository.prefs.remove
import cd.Filter
import com.jalberix.wialon.data.model.DriverData
import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.MapCameraPositionData
import com.jalberix.wialon.data.model.MonitoringMode
import com.jalberix.wialon.data.model.SessionData
import com.jalberix.wialon.data.model.UserData
import com.jalberix.wialon.data.model.item.MobileAppData
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.repository.StreamCameraData
import com.jalberix.wialon.data.repository.UnitStreamsSettingsData
import com.jalberix.wialon.data.repository.map.MapProviderData
import com.jalberix.wialon.data.repository.reports.ReportTemplateData
import dd.GroupKey
import java.util.UUID

/**
 * The app's preferences. Units are shown as a list (setVisibleUnits, read as selectedUnitIds) or
 * by groups (the visible groups, expanded through the group map of saveSession / setGroupUnits).
 */
class SharedAppPreferences(private val p: SharedPreferences) : AppPreferences {
    /**
     * A missing value reads as UNITS. A stored name that matches no MonitoringMode constant makes
     * valueOf throw IllegalArgumentException.
     */
    override var monitoringMode
        get() = MonitoringMode.valueOf(p.getString("monitoringMode", null) ?: MonitoringMode.UNITS.name)
        set(v) = p.put("monitoringMode", v.name)
    /**
     * The key carries the unit id, so unit 42 uses unitTimeout42. A unit with no stored value
     * gives 300.
     */
    override fun getUnitTimeout(id: Long) = p.getInt("unitTimeout$id", 300)
    override fun setCompactMode(compact: Boolean) = p.put("isCompactList", compact)
    override fun setExpanded(groups: Boolean) = p.put("isGroupsExpanded", groups)
    override fun setHintsShown(shown: Boolean) = p.put("showHints", shown)
    override val isReadOnly by p.pref(false)
    override val isMetric by p.pref(true)

    /** Every group with its units, or (not collectGroups) only the visible groups. */
    override fun getUnitsByGroup(collectGroups: Boolean) = groupsMap.filterKeys { collectGroups || it in p.longs(VISIBLE_GROUPS) }
        .entries.associate { GroupKey(it.key) to it.value.toSet() }
    override fun setAutoRefresh(enabled: Boolean) = p.put("isAutoRefreshEnabled", enabled)
    /**
     * Read from the GROUP key, which setSelectedGroupId writes.
     */
    override val defaultGroupId get() = p.long(GROUP)

    /** A list of units, or with groups the visible groups. */
    override fun setVisibleUnits(selectedGroupUnits: List<Long>, groups: Boolean) = p.put(if (groups) VISIBLE_GROUPS else UNITS, selectedGroupUnits)
    override val accessToken get() = token
    override val userId by p.pref(0L)
    override val sessionId by p.pref("")
    override val isLoggedIn get() = sessionId.isNotEmpty()
    override val parentId get() = p.long("parentId")
    override val isSynced by p.pref(false)
    /**
     * Each driver is stored as the array [id, name]. The getter reads index 0 as a long and index
     * 1 as a string, so the setter must keep this order.
     */
    override var drivers: List<DriverData>
        get() = p.list(DRIVERS) { a, i -> a.getJSONArray(i).let { DriverData(it.getLong(0), it.getString(1)) } }
        set(v) = p.put(DRIVERS, v.map { listOf(it.id, it.name) })
    override fun setSortOrder(sortOrder: Int) = p.put("sortType", sortOrder)

    /** Drops the unit from the unit list and from every group. */
    override fun removeUnit(unitId: Long) = p.put(UNITS, selectedUnitIds - unitId).also { p.putMap(GROUPS, groupsMap.mapValues { it.value - unitId }) }
    override var recentSearches: List<String>
        get() = p.list("recentSearches") { a, i -> a.getString(i) }
        set(v) = p.put("recentSearches", v)
    override val name by p.pref("")
    override val columnCount by p.pref(1)
    override val isEmpty get() = p.all.isEmpty()
    /**
     * An equal entry is removed first and the app is then appended, so re-adding an app moves it
     * to the end instead of storing it twice. minus drops only the first equal entry.
     */
    override fun addMobileApp(app: MobileAppData) = putApps(mobileApps - app + app)
    override val isTrackingEnabled by p.pref(false)
    override val isRunning by p.pref(false)
    /**
     * A stored userAgent wins. Otherwise the http.agent system property is used, and an empty
     * string when that is unset too.
     */
    override val userAgent get() = p.getString("userAgent", null) ?: System.getProperty("http.agent").orEmpty()
    override val isOfflineMode by p.pref(false)

    /** deep replaces the group map, else these groups are merged into it. */
    override fun setGroupUnits(groupUnits: Map<Long, List<Long>>, deep: Boolean) = p.putMap(GROUPS, if (deep) groupUnits else groupsMap + groupUnits)
    override val pendingCount by p.pref(0)
    override fun setUsername(username: String) = p.put("name", username)
    override fun setTheme(theme: String) = p.put("theme", theme)
    override val pageSize by p.pref(50)
    override val host get() = serverUrl.substringAfter("://").substringBefore('/')
    override val maxHistory by p.pref(20)
    /**
     * Keeps the part before the first hyphen, so en-US gives en. A tag without a hyphen is
     * returned whole.
     */
    override val language get() = localeTag.substringBefore('-')
    override var mapProviders: List<MapProviderData>
        get() = p.list(PROVIDERS) { a, i -> a.getJSONArray(i).let { MapProviderData(it.getString(0), it.getBoolean(1)) } }
        set(v) = p.put(PROVIDERS, v.map { listOf(it.name, it.isEnabled) })
    override val isVisible by p.pref(true)
    override var unitIdMapping: Map<Long, Long>
        get() = p.map("unitIdMapping") { o, k -> o.getLong(k) }
        set(v) = p.putMap("unitIdMapping", v)
    override val lastLogin by p.pref(0L)
    /**
     * The key is streams, then menuId, an underscore and key, so menu 7 with key a gives
     * streams7_a. getStreamsSettingsFor reads that same key. putStreamsSettings and
     * getStreamsSettings use the separate key streams7.
     */
    override fun setUnitStreams(menuId: Long, key: String, unitStreamsSettingsData: UnitStreamsSettingsData) = putStreams("$STREAMS${menuId}_$key", unitStreamsSettingsData)

    /** The sum of the counts of setUnitCounts. */
    override val unitCount get() = p.map(COUNTS) { o, k -> o.getInt(k) }.values.sum()
    /**
     * Both keys are written in one edit, so they change together. When setSelectedUnitId(null)
     * removes SELECTED, lastUnitId is left alone and keeps the last unit chosen.
     */
    override fun selectUnit(unitId: Long) = p.edit().putLong(SELECTED, unitId).putLong("lastUnitId", unitId).apply()
    override fun setSoundOn(enabled: Boolean) = p.put("isSoundEnabled", enabled)
    override val isDirty by p.pref(false)
    override val isCompleted by p.pref(false)
    override fun setNotificationsOn(enabled: Boolean) = p.put("isNotificationsEnabled", enabled)
    override val isFavorite by p.pref(false)
    /**
     * Stored as [latitude, longitude, zoom]. The zoom is read back as a double and narrowed to
     * Float. With no stored array, the getter returns MapCameraPositionData() with its defaults.
     */
    override var mapCamera: MapCameraPositionData
        get() = p.array(CAMERA)?.let { MapCameraPositionData(it.getDouble(0), it.getDouble(1), it.getDouble(2).toFloat()) } ?: MapCameraPositionData()
        set(v) = p.put(CAMERA, listOf(v.latitude, v.longitude, v.zoom))
    override val showHints by p.pref(true)
    override val localeTag get() = p.getString("localeTag", null) ?: java.util.Locale.getDefault().toLanguageTag()
    override fun getStreamsSettings(menuId: Long) = streams("$STREAMS$menuId")
    /**
     * Read anew on each access. unitGroups and groupUnitsMap return this same read.
     */
    override val groupsMap get() = p.groups(GROUPS)
    override fun isRoadsEnabled() = p.getBoolean("roads", true)
    /**
     * Stored as [id, name]. A null unit passes null to put, and a missing array reads back as
     * null.
     */
    override var currentUnit: UnitData?
        get() = p.array(UNIT)?.let { UnitData(it.getLong(0), it.getString(1)) }
        set(v) = p.put(UNIT, v?.run { listOf(id, name) })
    override fun setLabelsVisible(visible: Boolean) = p.put("labelsVisible", visible)
    override val token by p.pref("")
    override val sessionTimeout by p.pref(0L)
    override fun getStreamsSettingsFor(menuId: Long, key: String) = streams("$STREAMS${menuId}_$key")
    override var reportTemplates: List<ReportTemplateData>
        get() = p.list(TEMPLATES) { a, i -> a.getJSONArray(i).let { ReportTemplateData(it.getLong(0), it.getString(1)) } }
        set(v) = p.put(TEMPLATES, v.map { listOf(it.id, it.name) })
    /**
     * Truncates toward zero, so a zoom of 12.9 gives 12.
     */
    override val zoomLevel get() = mapCamera.zoom.toInt()
    /**
     * Removes every key, deviceId included. isEmpty then reads true, and the next deviceId read
     * makes a new id.
     */
    override fun clear() = p.edit().clear().apply()
    override val isTrafficEnabled by p.pref(false)
    override val mapType by p.pref(0)
    override val visibleGroupId get() = defaultGroupId ?: 0L
    override val isClusteringEnabled by p.pref(true)
    override fun removeMobileApp(app: MobileAppData) = putApps(mobileApps - app)
    override val isSoundEnabled by p.pref(true)

    /** The session, its groups (as the group map) and the login time. */
    override fun saveSession(session: SessionData, groups: List<GroupData>) = p.edit().putString("sessionId", session.sid)
        .putLong("userId", session.userId).putLong("lastLogin", System.currentTimeMillis()).apply().also { p.putMap(GROUPS, groups.associate { it.id to it.unitIds }) }
    override fun putStreamsSettings(menuId: Long, unitStreamsSettingsData: UnitStreamsSettingsData) = putStreams("$STREAMS$menuId", unitStreamsSettingsData)
    override val serverUrl by p.pref("")
    override fun setTrafficShown(shown: Boolean) = p.put("isTrafficEnabled", shown)
    override val settingsVersion by p.pref(0L)
    override val accountName get() = name
    /**
     * setSatelliteView writes the key mapType as SATELLITE or 0, so any value other than SATELLITE
     * reads as not satellite.
     */
    override val isSatelliteMap get() = mapType == SATELLITE
    override val selectedUnitIds get() = p.longs(UNITS)
    /**
     * The filter stored under filter0, or an empty Filter() when there is none.
     */
    override val filterSet get() = getFilter(0) ?: Filter()
    override val isTracksVisible by p.pref(true)
    override fun setClustering(enabled: Boolean) = p.put("isClusteringEnabled", enabled)
    override val isGeofencesVisible by p.pref(false)
    override val unitGroups get() = groupsMap
    override val isDemoAccount by p.pref(false)
    /**
     * The key is filter plus the id, so id 3 uses filter3. The stored string is passed to Filter
     * together with that id.
     */
    override fun getFilter(id: Long) = p.getString("filter$id", null)?.let { Filter(id, it) }
    override val ownerId get() = p.long("ownerId")
    override val isFirstStart by p.pref(true)

    /** The unit list, or with groups the units of the visible groups. */
    override fun getGroupUnitIds(collectGroups: Boolean): List<Long?> =
        if (collectGroups) p.longs(VISIBLE_GROUPS).flatMap { groupsMap[it].orEmpty() } else selectedUnitIds
    override fun setUnitCounts(unitCounts: Map<Long, Int>) = p.putMap(COUNTS, unitCounts)
    override val selectedUnit get() = p.long(SELECTED)
    override val groupUnitsMap get() = groupsMap
    override val isSortDescending by p.pref(false)
    /**
     * Drops only the group map, the cached server lists and the unit counts. The session,
     * selections and settings stay.
     */
    override fun clearCache() = p.remove(GROUPS, DRIVERS, PROVIDERS, TEMPLATES, COUNTS)
    /**
     * userId and accountId go in one edit. parentId and ownerId, which may be null, are each
     * written by a separate put call.
     */
    override fun setAccountIds(userId: Long, accountId: Long, parentId: Long?, ownerId: Long?) =
        p.edit().putLong("userId", userId).putLong("accountId", accountId).apply().also { p.put("parentId", parentId); p.put("ownerId", ownerId) }
    override val isCompactList by p.pref(false)
    override val serverTimeOffset by p.pref(0L)
    override val timeZone by p.pref(0)
    override val scale get() = p.getString("scale", null)?.toDouble()
    override fun setSelectedGroupId(selectedGroupId: Long?) = p.put(GROUP, selectedGroupId)
    override fun setGeofencesShown(shown: Boolean) = p.put("isGeofencesVisible", shown)
    override fun setRetryCount(retryCount: Int) = p.put("retryCount", retryCount)
    override val sortType by p.pref(0)
    override fun setAuthToken(data: String) = p.put("token", data)

    /** Null deselects; the last unit stays. */
    override fun setSelectedUnitId(unitId: Long?) = unitId?.let(::selectUnit) ?: p.remove(SELECTED)

    /** The unit list and (not unitsOnly) the visible groups' units, once each if deep. */
    override fun getUnitIds(unitsOnly: Boolean, deep: Boolean) = (selectedUnitIds + if (unitsOnly) emptyList() else
        getGroupUnitIds(true).filterNotNull()).let { if (deep) it.distinct() else it }
    override fun setFirstLaunch(firstLaunch: Boolean) = p.put("isFirstStart", firstLaunch)
    override fun setLocale(locale: String) = p.put("localeTag", locale)
    /**
     * accountId is written by setAccountIds and reads as 0 when it is unset.
     */
    override val lastAccount get() = p.getLong("accountId", 0) to name
    /**
     * The first read makes a random UUID and stores it, so later reads return the same id until
     * clear removes it.
     */
    override val deviceId get() = p.getString(DEVICE, null) ?: UUID.randomUUID().toString().also { p.put(DEVICE, it) }
    override val lastUnitId get() = p.long("lastUnitId")
    override fun setSatelliteView(enabled: Boolean) = p.put("mapType", if (enabled) SATELLITE else 0)
    override val isAutoRefreshEnabled by p.pref(true)
    override fun setHistoryLimit(limit: Int) = p.put("maxHistory", limit)
    override fun setDemoMode(demo: Boolean) = p.put("isDemoAccount", demo)
    override fun setUser(user: UserData) = p.edit().putLong("userId", user.id).putString("name", user.name).apply()
    override val isNotificationsEnabled by p.pref(true)
    override val isGroupsExpanded by p.pref(false)
    override val maxUnits get() = p.int("maxUnits")
    /**
     * Each app is read as [packageName, device], the order putApps writes.
     */
    override val mobileApps get() = p.list(APPS) { a, i -> a.getJSONArray(i).let { MobileAppData(it.getString(0), it.getString(1)) } }
    override val isUnitsLoaded by p.pref(false)
    override val minScale get() = p.getString("minScale", null)?.toDouble()

    private fun putApps(apps: List<MobileAppData>) = p.put(APPS, apps.map { listOf(it.packageName, it.device) })

    /**
     * Writes [isMainMapVisible, cameras], with each camera as [id, name, isVisible,
     * isMapOnFullScreenVisible]. streams reads back the same positions.
     */
    private fun putStreams(key: String, s: UnitStreamsSettingsData) =
        p.put(key, listOf(s.isMainMapVisible, s.camerasList.map { listOf(it.id, it.name, it.isVisible, it.isMapOnFullScreenVisible) }))

    /**
     * With no stored array, this returns UnitStreamsSettingsData() with its defaults. Otherwise
     * the camera list is rebuilt as a MutableList sized to the stored array.
     */
    private fun streams(key: String) = p.array(key)?.let { a ->
        UnitStreamsSettingsData(a.getBoolean(0), a.getJSONArray(1).let { c ->
            MutableList(c.length()) { c.getJSONArray(it).run { StreamCameraData(getInt(0), getString(1), getBoolean(2), getBoolean(3)) } }
        })
    } ?: UnitStreamsSettingsData()
}

/**
 * The unit list. It is written by setVisibleUnits without groups and by removeUnit, and read by
 * selectedUnitIds.
 */
private const val UNITS = "selectedUnitIds"
/**
 * Ids of the visible groups, written by setVisibleUnits with groups set.
 */
private const val VISIBLE_GROUPS = "visibleGroups"
/**
 * The map from group id to unit ids, written by saveSession, setGroupUnits and removeUnit.
 */
private const val GROUPS = "groups"
private const val GROUP = "selectedGroupId"
private const val SELECTED = "selectedUnit"
private const val STREAMS = "streams"
private const val DRIVERS = "drivers"
private const val PROVIDERS = "mapProviders"
private const val TEMPLATES = "reportTemplates"
private const val COUNTS = "unitCounts"
private const val CAMERA = "mapCamera"
private const val UNIT = "currentUnit"
private const val APPS = "mobileApps"
private const val DEVICE = "deviceId"
/**
 * The mapType value for satellite view. The only other value setSatelliteView writes is 0.
 */
private const val SATELLITE = 1
