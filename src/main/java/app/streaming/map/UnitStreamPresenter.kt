package app.streaming.map

import app.repository.StreamingSettingsStore
import com.jalberix.wialon.domain.entities.video.StreamCamera
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import hj.UnitCameraConfig
import mvp.BasePresenter

/**
 * The live stream screen's logic: lays out its map thumbnail once it has a view; the thumbnail has a
 * presenter of its own, on the same view.
 */
class UnitStreamPresenter(
    private val videoMapPresenter: UnitVideoMapPresenter,
    private val streamingSettings: StreamingSettingsStore,
    private val cameras: (Long) -> UnitCameraConfig?,
) : BasePresenter<UnitStreamView>() {

    fun videoMapPresenter() = videoMapPresenter

    override fun attachView(view: UnitStreamView) {
        super.attachView(view)
        videoMapPresenter.attachView(view)
        view.relayoutMap()
    }

    override fun detachView() {
        videoMapPresenter.detachView()
        super.detachView()
    }

    override fun destroy() = videoMapPresenter.destroy()

    /** Shows the unit now and again on each of its updates. */
    fun loadUnitOnMap(unitId: Long) = videoMapPresenter.onUnitUpdated(unitId)

    fun onStreamStateChanged(showMap: Boolean, unitId: Long, channelId: Int) =
        videoMapPresenter.setCameraMapVisibleOnFullScreen(showMap, unitId, channelId)

    fun saveSettings(unitId: Long, settings: UnitStreamsSettings) = streamingSettings.setStreamsSettings(unitId, settings)

    /** The unit's stored cameras settings, else every enabled camera of the server, all shown. */
    fun streamsSettings(unitId: Long) = streamingSettings.getStreamsSettings(unitId) ?: UnitStreamsSettings(
        true, cameras(unitId)?.channels.orEmpty().map { StreamCamera(it.id, it.name, true, null, it.isEnabled) }.toMutableList()
    )
}
