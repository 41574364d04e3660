package video

import app.dialog.TimelinePresenterFactory
import app.dialog.UnitVideoController
import ee.StreamLinkRepository
import ee.VideoRepository
import fenbefen.UnitModel
import app.interactor.GetVideoUnit
import app.streaming.map.UnitStreamPresenter
import app.streaming.map.UnitVideoMapPresenter
import app.video.fullscreen.VideoFilesFullScreenPresenter
import modules.AppModule
import modules.NetworkModule
import unit.UnitComponent

// Feature components of the app graph (app.component.AppComponent); no member is used.
class UploadComponent

/** The video screens' part of the app graph: the server's video side and its stream links. */
class VideoComponent(private val app: AppModule, private val network: NetworkModule, unitComponent: UnitComponent) {
    val videos: VideoRepository = network.video
    val streamLinks: StreamLinkRepository = network.video
    val timelinePresenterFactory = TimelinePresenterFactory(videos)
    private val units: (Long) -> UnitModel? = { id -> network.units.getUnit(id)?.let(unitComponent::toModel) }

    /** The unit with its cameras and the server's zone, as the timeline takes it. */
    fun videoUnit(id: Long) = units(id)?.copy(cameraConfig = videos.cameras(id), timeZone = videos.serverTime.timeZone)

    fun unitVideoComponent() = UnitVideoComponent(videos, streamLinks, units)

    fun videoFilesPresenter(unit: UnitModel?) = VideoFilesFullScreenPresenter(unit, units)

    fun unitStreamPresenter() = UnitStreamPresenter(
        UnitVideoMapPresenter(GetVideoUnit(network.units), app.streamingSettings, app.events), app.streamingSettings, videos::cameras
    )

    /** Whether the unit's stream opens with its map: the cameras dialog's "Map", shown by default. */
    fun streamMapShown(unitId: Long) = app.streamingSettings.getStreamsSettings(unitId)?.isMainMapVisible ?: true
}

/** Gives the playback screen its stream links and its presenter the video server and units. */
class UnitVideoComponent(
    private val videos: VideoRepository,
    private val streamLinks: StreamLinkRepository,
    private val units: (Long) -> UnitModel?,
) {
    fun inject(controller: UnitVideoController) {
        controller.getStreamLinkFromDevice = streamLinks
        controller.presenter.videos = videos
        controller.presenter.units = units
    }
}
