/*
 * Domain stream settings of a unit: whether the main map shows, and its cameras.
 */
package com.jalberix.wialon.domain.entities.video

data class UnitStreamsSettings(
    var isMainMapVisible: Boolean = true,
    val camerasList: MutableList<StreamCamera> = mutableListOf(),
)

data class StreamCamera(
    val id: Int,
    val name: String,
    val isVisible: Boolean,
    var mapVisibleOnFullScreen: Boolean?,
    val isEnabled: Boolean = true,
) {
    /**
     * Returns the nullable flag unchanged, so callers must handle null.
     */
    val isMapVisibleOnFullScreen get() = mapVisibleOnFullScreen
}
