package app.dialog

import ee.VideoRepository
import fenbefen.UnitModel
import mvp.BasePresenter
import state.BaseViewState

/**
 * The playback screen's logic: saving a cut of the recording with a tag, and the unit shown in
 * the map thumbnail. It keeps no state of its own across view re-creation.
 */
class UnitVideoPresenter : BasePresenter<UnitVideoView>(), TimelineCallbacks, BaseViewState<UnitVideoView> {

    @JvmField
    var videos: VideoRepository? = null
    @JvmField
    var units: (Long) -> UnitModel? = { null }
    private var unitId: Long? = null

    /** The thumbnail follows the unit while the video plays. */
    override fun onPlaybackPosition(positionMs: Long) {
        unitId?.let(::loadUnit)
    }

    override fun onTimeSelected(timeMs: Long) {}

    override fun onPlaybackStateChanged(playing: Boolean, speedMultiplier: Long, speed: Int) {}

    override fun onVideoSelected(unitId: Long, eventId: Int, videoPath: String, latitude: Double?, longitude: Double?, cameraCount: Int?) {}

    /** A range without any recording is not saved. */
    fun savePlayback(unitId: Long, channelId: Int, tag: String, from: Long, to: Long, count: Int) = withView {
        if (count > 0 && videos?.saveCut(unitId, channelId, tag, from, to) == true) it.onCloseTimeline() else it.onShowError()
    }

    fun setMapVisible(visible: Boolean, unitId: Long, channelId: Int) {
        if (visible) loadUnit(unitId)
    }

    fun loadUnit(unitId: Long) {
        this.unitId = unitId
        units(unitId)?.let { unit -> withView { it.showUnit(unit) } }
    }
}
