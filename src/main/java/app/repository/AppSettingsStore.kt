/*
 * Holds the app-wide settings. Read-only vals report state such as login flags, map camera and
 * unit groups. Var properties can be assigned directly, and functions cover changes that need
 * arguments, plus actions such as logout, cache clearing and settings reload. Similar settings are
 * written in both styles: isLabelVisible is a var, yet setShowLabels also exists. Check which form
 * a setting uses before adding one.
 */
package app.repository

import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.AppUser
import com.jalberix.wialon.domain.entities.InfoSectionItem
import com.jalberix.wialon.domain.entities.MapCameraPositionDomain
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.UnitCardConfigurationDomain
import com.jalberix.wialon.domain.entities.menu.NavigationMenuItem
import com.jalberix.wialon.domain.entities.reports.ReportExecutionPropertiesDomain
import java.util.HashMap

/**
 * unitId is non-null, while selectedUnitId and selectedUnit are nullable. Callers reading the
 * selection must handle null.
 */
interface AppSettingsStore {
    val unitId: Long
    val selectedUnitId: Long?
    val isSearchEnabled: Boolean
    val isFilterEnabled: Boolean
    val currentGroupId: Long?
    var reportProperties: ReportExecutionPropertiesDomain
    val isHistoryVisible: Boolean
    val isLoggedIn: Boolean
    val isDebugEnabled: Boolean
    val localePriority: Int
    var isOfflineMode: Boolean
    /**
     * The declared type is a mutable HashMap from a group key to a list of unit ids. This differs
     * in nullability from unitGroupMapCopy below.
     */
    val unitGroupMap: HashMap<Long, List<Long>>
    val isHistoryEnabled: Boolean
    val currentUser: AppUser
    val lastSyncTime: Long
    val isLoggedOut: Boolean
    val mapType: Int
    var serverName: String
    val lastUpdateTime: Long
    val isUnitListVisible: Boolean
    val serverTime: ServerTime

    // Map-related
    val mapCenter: Pair<Long, String>
    val mapSize: Pair<Int, Int>
    val isMapRotated: Boolean

    val isClusterVisible: Boolean
    val mapZoom: Int
    fun setTrackingEnabled(enabled: Boolean)
    val isTrafficEnabled: Boolean
    fun checkPermission(date: String?, observation: String?, photo: String?): Boolean
    var isAnimationEnabled: Boolean
    fun refreshSettings()
    var themeName: String
    var isAutoRefresh: Boolean
    val refreshInterval: Long
    /**
     * Unlike unitGroupMap, this map allows null keys, null lists and null elements, so every level
     * must be null-checked.
     */
    val unitGroupMapCopy: HashMap<Long?, MutableList<Long?>?>
    fun getUnitIds(unitsOnly: Boolean, deep: Boolean): List<Long>
    var isGpsEnabled: Boolean
    fun getUnitIndexById(unitId: Long): Int
    var navigationMenu: List<NavigationMenuItem>
    /**
     * Takes the target unit id plus a LongArray of ids, and returns a nullable label.
     */
    fun getUnitLabel(unitId: Long, unitIds: LongArray): String?
    fun setClusterEnabled(isClusterEnabled: Boolean)
    fun clearCache()
    fun clearUnitGroups()
    var isNightMode: Boolean
    /**
     * folderId may be null. allVisible and refreshUi default to false, so a three-argument call
     * behaves as if both were passed as false.
     */
    fun changeGeoFencesVisibility(folderId: Long?, geoFenceIds: MutableList<Long>, enabled: Boolean, allVisible: Boolean = false, refreshUi: Boolean = false)
    fun getGroupIds(allowOffline: Boolean): List<Long>
    fun setMapTilesEnabled(isMapTilesEnabled: Boolean)
    fun clearPreferences()
    /**
     * loggedOut defaults to false; userName may be null.
     */
    fun logout(userName: String?, loggedOut: Boolean = false)
    fun setMapCamera(mapCameraPositionDomain: MapCameraPositionDomain?)
    var isVibrationEnabled: Boolean
    fun setLanguageCode(item: String?)
    val cameraPosition: MapCameraPositionDomain
    /**
     * The setter takes a nullable String, while the mapType getter returns an Int. Any conversion
     * between the two is left to implementations.
     */
    fun setMapType(type: String?)
    val isCompactMode: Boolean
    fun resetSettings()
    fun reloadSettings()
    fun setCompactMode(compactMode: Boolean)
    fun setApiKey(apiKey: String?)
    var isSoundEnabled: Boolean
    var locale: String?
    var infoSections: MutableList<InfoSectionItem?>
    var unitCardConfig: UnitCardConfigurationDomain
    var isLabelVisible: Boolean
    fun setShowLabels(enabled: Boolean)
    fun setGeoFencesVisibility(geoFenceIds: List<Long>, visible: Boolean)
    /**
     * Receives an index, not the interval itself. How an index maps to the Long refreshInterval is
     * decided by the implementation.
     */
    fun setRefreshInterval(index: Int)
    fun setTimeZone(id: Int)
    val pageCount: Int
    /**
     * Takes the zoom range as a Pair of Ints, first and second.
     */
    fun setMapZoomRange(zoomRange: Pair<Int, Int>)
    val selectedUnit: AppUnit?
}
