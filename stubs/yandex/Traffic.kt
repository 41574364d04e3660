// Stand-in for Yandex MapKit traffic (see MapKit.kt).
package com.yandex.mapkit.traffic

class TrafficLayer {
    var isTrafficVisible = false
}
