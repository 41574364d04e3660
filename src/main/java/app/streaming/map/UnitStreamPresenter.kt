package app.streaming.map

import app.repository.StreamingSettingsStore
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import mvp.BasePresenter

/**
 * The live stream screen's logic: lays out its map thumbnail once it has a view; the thumbnail has a
 * presenter of its own, on the same view.
 */
class UnitStreamPresenter(
    private val videoMapPresenter: UnitVideoMapPresenter,
    private val streamingSettings: StreamingSettingsStore,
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
}
