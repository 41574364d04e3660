/*
 * Declares one contract for account, session, map, unit-selection, streams and display settings,
 * fixing only names, types and nullability. Most values are read-only properties that change
 * through separate setter methods. A few collections, the current unit, the map camera and the
 * monitoring mode are read-write properties instead. Unit membership comes in several shapes: sets
 * keyed by GroupKey, flat lists of ids, and maps from a Long id to a list of Long ids. Every
 * method is synchronous, with no suspend modifier and no failure type in its signature.
 */
package app.api

import cd.Filter
import com.jalberix.wialon.data.model.DriverData
import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.MapCameraPositionData
import com.jalberix.wialon.data.model.MonitoringMode
import com.jalberix.wialon.data.model.ProfileTypeLibraryItemData
import com.jalberix.wialon.data.model.SessionData
import com.jalberix.wialon.data.model.UserData
import com.jalberix.wialon.data.model.item.MobileAppData
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.repository.UnitStreamsSettingsData
import com.jalberix.wialon.data.repository.map.MapProviderData
import com.jalberix.wialon.data.repository.reports.ReportTemplateData
import dd.GroupKey

interface AppPreferences {
  var monitoringMode: MonitoringMode
  fun getUnitTimeout(id: Long): Int
  fun setCompactMode(compact: Boolean)
  fun setExpanded(groups: Boolean)
  fun setHintsShown(shown: Boolean)
  val isReadOnly: Boolean
  val isMetric: Boolean
  /**
   * Returns a set for each GroupKey, so a unit id appears at most once under each key;
   * getGroupUnitIds and getUnitIds give flat lists instead.
   */
  fun getUnitsByGroup(collectGroups: Boolean): Map<GroupKey, Set<Long>>
  fun setAutoRefresh(enabled: Boolean)
  val defaultGroupId: Long?
  fun setVisibleUnits(selectedGroupUnits: List<Long>, groups: Boolean)
  val accessToken: String
  val userId: Long
  val sessionId: String
  val isLoggedIn: Boolean
  /**
   * Nullable, like ownerId; setAccountIds accepts null for both, while userId and accountId must
   * be given.
   */
  val parentId: Long?
  val isSynced: Boolean
  var drivers: List<DriverData>
  fun setSortOrder(sortOrder: Int)
  fun removeUnit(unitId: Long)
  var recentSearches: List<String>
  val name: String
  val columnCount: Int
  val isEmpty: Boolean
  fun addMobileApp(app: MobileAppData)
  val isTrackingEnabled: Boolean
  val isRunning: Boolean
  val userAgent: String
  val isOfflineMode: Boolean
  fun setGroupUnits(groupUnits: Map<Long, List<Long>>, deep: Boolean)
  val pendingCount: Int
  fun setUsername(username: String)
  fun setTheme(theme: String)
  val pageSize: Int
  val host: String
  val maxHistory: Int
  val language: String
  var mapProviders: List<MapProviderData>
  val isVisible: Boolean
  var unitIdMapping: Map<Long, Long>
  val lastLogin: Long
  fun setUnitStreams(menuId: Long, key: String, unitStreamsSettingsData: UnitStreamsSettingsData)
  val unitCount: Int
  fun selectUnit(unitId: Long)
  fun setSoundOn(enabled: Boolean)
  val isDirty: Boolean
  val isCompleted: Boolean
  fun setNotificationsOn(enabled: Boolean)
  val isFavorite: Boolean
  var mapCamera: MapCameraPositionData
  val showHints: Boolean
  val localeTag: String
  /**
   * Streams settings are reached two ways: by menuId alone through this getter and
   * putStreamsSettings, and by menuId plus a String key through getStreamsSettingsFor and
   * setUnitStreams; both getters return a non-null value.
   */
  fun getStreamsSettings(menuId: Long): UnitStreamsSettingsData
  /**
   * Typed as the mutable HashMap, as are unitGroups and groupUnitsMap, so a caller can modify the
   * map it gets; whether that changes stored state depends on the implementation.
   */
  val groupsMap: HashMap<Long, List<Long>>
  fun isRoadsEnabled(): Boolean
  var currentUnit: UnitData?
  fun setLabelsVisible(visible: Boolean)
  val token: String
  val sessionTimeout: Long
  fun getStreamsSettingsFor(menuId: Long, key: String): UnitStreamsSettingsData
  var reportTemplates: List<ReportTemplateData>
  val zoomLevel: Int
  fun clear()
  val isTrafficEnabled: Boolean
  val mapType: Int
  val visibleGroupId: Long
  val isClusteringEnabled: Boolean
  fun removeMobileApp(app: MobileAppData)
  val isSoundEnabled: Boolean
  fun saveSession(session: SessionData, groups: List<GroupData>)
  fun putStreamsSettings(menuId: Long, unitStreamsSettingsData: UnitStreamsSettingsData)
  val serverUrl: String
  fun setTrafficShown(shown: Boolean)
  val settingsVersion: Long
  val accountName: String
  val isSatelliteMap: Boolean
  val selectedUnitIds: List<Long>
  val filterSet: Filter
  val isTracksVisible: Boolean
  fun setClustering(enabled: Boolean)
  val isGeofencesVisible: Boolean
  val unitGroups: HashMap<Long, List<Long>>
  val isDemoAccount: Boolean
  fun getFilter(id: Long): Filter?
  val ownerId: Long?
  val isFirstStart: Boolean
  /**
   * Elements are nullable, so callers must filter out or handle null ids, unlike getUnitIds, which
   * returns non-null values.
   */
  fun getGroupUnitIds(collectGroups: Boolean): List<Long?>
  fun setUnitCounts(unitCounts: Map<Long, Int>)
  val selectedUnit: Long?
  val groupUnitsMap: HashMap<Long, List<Long>>
  val isSortDescending: Boolean
  fun clearCache()
  fun setAccountIds(userId: Long, accountId: Long, parentId: Long?, ownerId: Long?)
  val isCompactList: Boolean
  val serverTimeOffset: Long
  val timeZone: Int
  /**
   * Nullable, as is minScale, so a caller needs a fallback before using either in arithmetic.
   */
  val scale: Double?
  fun setSelectedGroupId(selectedGroupId: Long?)
  fun setGeofencesShown(shown: Boolean)
  fun setRetryCount(retryCount: Int)
  val sortType: Int
  fun setAuthToken(data: String)
  fun setSelectedUnitId(unitId: Long?)
  fun getUnitIds(unitsOnly: Boolean, deep: Boolean): List<Long>
  fun setFirstLaunch(firstLaunch: Boolean)
  fun setLocale(locale: String)
  val lastAccount: Pair<Long, String>
  val deviceId: String
  val lastUnitId: Long?
  fun setSatelliteView(enabled: Boolean)
  val isAutoRefreshEnabled: Boolean
  fun setHistoryLimit(limit: Int)
  fun setDemoMode(demo: Boolean)
  fun setUser(user: UserData)
  val isNotificationsEnabled: Boolean
  val isGroupsExpanded: Boolean
  val maxUnits: Int?
  val mobileApps: List<MobileAppData>
  val isUnitsLoaded: Boolean
  val minScale: Double?
}
