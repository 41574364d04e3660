// Stand-in for Yandex MapKit tiles (see MapKit.kt): a layer asks its provider for tile URLs.
package com.yandex.mapkit.tiles

interface UrlProvider {
    fun formatUrl(x: Int, y: Int, zoom: Int): String
}
