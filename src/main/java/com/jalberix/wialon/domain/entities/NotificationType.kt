package com.jalberix.wialon.domain.entities

/** Kinds of notification; [type] is the tag a saved video cut carries. */
enum class NotificationType(val type: String) {
    SPEEDING("speeding"),
    GEOFENCE("geofence"),
    ALARM("alarm"),
    SPEED_GIS("speed_gis"),
    DOWNTIME("downtime"),
}
