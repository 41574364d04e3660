/*
 * Loads a unit through GetVideoUnit, maps it to a UnitModel and pushes it to the attached
 * UnitVideoMapView. It also records, per camera, whether the map stays visible in full screen.
 */
package app.streaming.map

import app.repository.StreamingSettingsStore
import app.common.SubscriptionPresenter
import events.EventSubscriber
import events.SessionEvent
import app.interactor.GetVideoUnit
import app.mapper.UnitMapper
import fenbefen.UnitModel

class UnitVideoMapPresenter(
    private val getVideoUnitForMap: GetVideoUnit,
    private val streamingSettings: StreamingSettingsStore,
    subscriber: EventSubscriber
) : SubscriptionPresenter<UnitVideoMapView>(subscriber), UnitVideoMapListener {

    /**
     * Reads the unit's settings, changes the matching camera and writes the whole object back.
     * When the unit has no stored settings, nothing is written.
     */
    override fun setCameraMapVisibleOnFullScreen(isVisible: Boolean, unitId: Long, cameraId: Int) {
        val unitStreamsSettings = streamingSettings.getStreamsSettings(unitId)
        unitStreamsSettings?.camerasList?.find { it.id == cameraId }?.let {
            it.mapVisibleOnFullScreen = isVisible
        }
        unitStreamsSettings?.let { streamingSettings.setStreamsSettings(unitId, it) }
    }

    /**
     * Loads once right away, then reloads the same unit on every UNIT_UPDATE session event.
     */
    override fun onUnitUpdated(unitId: Long) {
        loadUnitOnMap(unitId)
        subscribe(SessionEvent.UNIT_UPDATE) {
            loadUnitOnMap(unitId)
        }
    }

    private fun applyUnit(unit: UnitModel?, view: UnitVideoMapView) {
        unit?.let {
            view.onUnitModelChanged(it)
        }
    }

    fun loadUnitOnMap(unitId: Long) {
        // A null result from execute skips the mapper, and applyUnit then leaves the view
        // unchanged.
        val unitForMap = getVideoUnitForMap.execute(unitId)?.let(UnitMapper::toModel)
        withView { applyUnit(unitForMap, it) }
    }
}
