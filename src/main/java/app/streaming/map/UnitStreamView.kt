package app.streaming.map

import fenbefen.UnitModel
import mvp.BaseView

/** The live stream screen (UnitStreamFragment): its map thumbnail shows the unit. */
interface UnitStreamView : BaseView {
    fun getVideoMapPresenter(): UnitVideoMapPresenter
    fun relayoutMap()
    fun onUnitModelChanged(unitModelSource: UnitModel)
}

/** The view of the stream's map thumbnail is the stream screen itself. */
typealias UnitVideoMapView = UnitStreamView

/** What the stream screen asks of its map thumbnail's presenter. */
interface UnitVideoMapListener {
    fun setCameraMapVisibleOnFullScreen(isVisible: Boolean, unitId: Long, cameraId: Int)
    fun onUnitUpdated(unitId: Long)
}
