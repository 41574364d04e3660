// Stand-in for Yandex MapKit projections (see MapKit.kt).
package com.yandex.mapkit.geometry.geo

class Projection internal constructor(val name: String)

object Projections {
    @JvmStatic
    fun getSphericalMercator(): Projection = Projection("spherical-mercator")
}
