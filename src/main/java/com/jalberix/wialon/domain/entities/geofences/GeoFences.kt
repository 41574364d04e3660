package com.jalberix.wialon.domain.entities.geofences

import com.jalberix.wialon.domain.entities.Position
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/** A resource's group of geofences; [canEdit] is the user's right to change the resource. */
data class GeoFencesGroup(
    val geoFencesGroupId: Long,
    val name: String,
    val resourceId: Long,
    val description: String? = null,
    val geoFenceIds: List<Long> = emptyList(),
    val canEdit: Boolean = false,
)

/**
 * A geofence with its shape: [type] 3 is a circle of [radius] metres around the first point,
 * 2 a polygon through [points]; other shapes contain no point.
 */
data class GeoFenceDetails(
    val id: Long,
    val resourceId: Long,
    val name: String,
    val description: String?,
    val type: Int = 0,
    val points: List<Position> = emptyList(),
    val radius: Double = 0.0,
    val canEdit: Boolean = false,
) {
    fun contains(position: Position): Boolean = when (type) {
        CIRCLE -> points.isNotEmpty() && distance(points[0], position) <= radius
        POLYGON -> points.indices.count { i ->
            // Ray casting: an odd number of edges crossing the parallel east of the point means inside.
            val a = points[i]
            val b = points[(i + 1) % points.size]
            (a.latitude > position.latitude) != (b.latitude > position.latitude) &&
                position.longitude < a.longitude + (position.latitude - a.latitude) * (b.longitude - a.longitude) / (b.latitude - a.latitude)
        } % 2 == 1
        else -> false
    }

    companion object {
        const val POLYGON = 2
        const val CIRCLE = 3

        /** Great-circle distance in metres. */
        private fun distance(a: Position, b: Position): Double {
            val dLat = Math.toRadians(b.latitude - a.latitude)
            val dLon = Math.toRadians(b.longitude - a.longitude)
            val h = sin(dLat / 2).pow(2) + cos(Math.toRadians(a.latitude)) * cos(Math.toRadians(b.latitude)) * sin(dLon / 2).pow(2)
            return 2 * 6371000.0 * asin(sqrt(h))
        }
    }
}

data class GeoFenceDomainEntity(val id: Long, val resourceId: Long, val name: String, val description: String?, val type: Int)
