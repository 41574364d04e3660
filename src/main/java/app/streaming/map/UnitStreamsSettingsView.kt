/*
 * Screen contract for showing a unit and its stream settings, plus progress.
 */
package app.streaming.map

import app.common.ProgressView
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import fenbefen.UnitModel

interface UnitStreamsSettingsView : ProgressView {
    fun showUnit(unit: UnitModel)
    fun showSettings(streamsSettings: UnitStreamsSettings)
}
