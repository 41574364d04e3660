package app.map

import app.common.ProgressView
import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.domain.entities.Settings

/** View contract for map settings/progress UI. */
interface MapSettingsView : ProgressView {
    fun applySettings(settings: Settings)
    fun showLocation(location: Location)
    fun centerOn(lat: Double, lng: Double, zoomLvl: Int)
    fun zoomToPoint(lat: Double, lng: Double, zoomLvl: Int)

    /**
     * Without bodies, so implementers must provide both, besides ProgressView's methods.
     */
    fun showLoading()
    fun hideLoading()
}
