/*
 * Domain entities used across the screens: units with their events and info sections, positions,
 * server time, messages, accounts, notifications, menu sections and card settings. Most are data
 * classes compared by value; several are empty classes with no state.
 */
package com.jalberix.wialon.domain.entities

import java.util.TimeZone

data class AnalyticsEvent(val name: String, val paramName: String? = null, val paramValue: String? = null)

data class Position(val latitude: Double, val longitude: Double)

class Address

/**
 * The two capability flags are set after loading and stay out of equals/hashCode, so a unit can
 * be flagged while it is a map key.
 */
data class AppUnit(val id: Long, val userAccessLevel: Long? = null, val hardware: Long? = null) {
    var hasCommands: Boolean = false
    var hasReportTemplates: Boolean = false
}

class UnitState

data class Group(val id: Long)

/**
 * Only type is required: from, latDiff and lonDiff default to null and track to an empty list.
 */
data class UnitEvent(
    val type: Int,
    val from: Position? = null,
    val latDiff: Double? = null,
    val lonDiff: Double? = null,
    val track: List<Position> = emptyList(),
)

/**
 * sections is mutable and may hold null entries; unit and state may be absent.
 */
data class UnitForInfo(
    val sections: MutableList<InfoSectionItem?>,
    val unit: AppUnit?,
    val state: UnitState?,
    val fields: String?,
    val events: List<UnitEvent>,
)

/**
 * A time in milliseconds with the zone it is shown in.
 */
data class ServerTime(val timeInMs: Long, val timeZone: TimeZone)

data class Faq(val id: Int, val text_id: String, val q: String, val a: String)

/** hasMore: the message is one of several, offered with "show all". */
data class UserMessage(val messageId: Long?, val head: String?, val body: String?, val hasMore: Boolean = false)

class AppAccount

data class AppUser(val name: String = "")

data class ExpirationInfo(val daysLeft: Int)

data class InfoSectionItem(val id: Int = 0, val isVisible: Boolean = true)

data class MapCameraPositionDomain(val latitude: Double = 0.0, val longitude: Double = 0.0, val zoom: Float = 0f)

data class UnitCardConfigurationDomain(val fields: List<String> = emptyList())

data class NotificationMessage(
    val id: String,
    val unitId: Long,
    val unitName: String,
    val notificationName: String,
    val text: String,
    val time: Long,
    val status: String,
)

data class NotificationTemplate(val id: Long, val name: String, val isEnabled: Boolean)

class Parameter

class Resource

class Sensor

class SimpleUnit

data class UnitIconsModel(val theme: String = "", val themeMode: Int = 0)
