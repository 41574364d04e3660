/*
 * Plain data-layer holders for drivers, groups with their unit ids, the map camera, sessions and
 * users, plus the monitoring mode; defaults let each be made empty.
 */
package com.jalberix.wialon.data.model

data class DriverData(val id: Long = 0, val name: String = "")

data class GroupData(val id: Long = 0, val unitIds: List<Long> = emptyList())

data class MapCameraPositionData(val latitude: Double = 0.0, val longitude: Double = 0.0, val zoom: Float = 0f)

enum class MonitoringMode { UNITS, GROUPS }

class ProfileTypeLibraryItemData

data class SessionData(val sid: String = "", val userId: Long = 0)

data class UserData(val id: Long = 0, val name: String = "")
