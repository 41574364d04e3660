// Stand-in for Yandex MapKit layers (see MapKit.kt).
package com.yandex.mapkit.layers

import com.yandex.mapkit.tiles.UrlProvider

class LayerOptions {
    var cacheable = false
        private set

    fun setCacheable(cacheable: Boolean): LayerOptions = apply { this.cacheable = cacheable }
}

/** A tile layer: [invalidate] asks the provider again for the tile under the camera. */
class Layer(
    val id: String,
    val urlProvider: UrlProvider,
    private val onRemove: (Layer) -> Unit,
    private val currentTile: () -> Triple<Int, Int, Int>
) {
    var isValid = true
        private set
    var requestedUrls = mutableListOf<String>()
        private set

    fun invalidate(version: String) {
        val (x, y, z) = currentTile()
        requestedUrls.add(urlProvider.formatUrl(x, y, z))
    }

    fun clear() { requestedUrls.clear() }

    fun remove() {
        isValid = false
        onRemove(this)
    }
}
