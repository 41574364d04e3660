// Stand-in for Yandex MapKit geometry (see MapKit.kt).
package com.yandex.mapkit.geometry

class Point(val latitude: Double, val longitude: Double)

class Polyline(val points: List<Point>)

class BoundingBox(val southWest: Point, val northEast: Point)

object BoundingBoxHelper {
    @JvmStatic
    fun getBounds(polyline: Polyline): BoundingBox = BoundingBox(
        Point(polyline.points.minOf { it.latitude }, polyline.points.minOf { it.longitude }),
        Point(polyline.points.maxOf { it.latitude }, polyline.points.maxOf { it.longitude })
    )
}
