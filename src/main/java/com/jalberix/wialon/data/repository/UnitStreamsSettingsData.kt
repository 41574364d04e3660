/*
 * Data-layer stream settings of a unit: whether the main map shows, and its cameras with
 * visibility flags.
 */
package com.jalberix.wialon.data.repository

data class UnitStreamsSettingsData(var isMainMapVisible: Boolean = true, val camerasList: MutableList<StreamCameraData> = mutableListOf())

data class StreamCameraData(val id: Int, val name: String = "", val isVisible: Boolean = true, var isMapOnFullScreenVisible: Boolean = false)
