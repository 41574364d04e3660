package app.dialog

import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.jalberix.wialon.domain.entities.TimelineDomain
import com.jalberix.wialon.presentation.MainActivity
import controller.BaseDialogFragment
import ee.VideoRepository
import fenbefen.UnitModel
import hj.UnitCameraConfig
import java.util.Calendar
import mvp.BasePresenter

/** Makes [TimelinePresenter]s; the timeline screen asks it for its presenter. */
class TimelinePresenterFactory(private val videos: VideoRepository) {
    fun create() = TimelinePresenter(videos)
}

/**
 * The video timeline screen's logic: the server's clock, the pickers of day, interval bounds and
 * camera (opened over the whole window, not the page), loading the interval's timeline and opening its playback.
 */
class TimelinePresenter(private val videos: VideoRepository) : BasePresenter<TimelineView>() {

    override fun attachView(view: TimelineView) {
        super.attachView(view)
        refresh()
    }

    fun refresh() = withView {
        it.setServerTime(videos.serverTime)
        it.refreshUnits(true)
    }

    fun reload() = refresh()

    fun <T> setDateTime(dateTime: Calendar, maxTime: Long, target: T) where T : BaseDialogFragment, T : TimePickerDialog.OnTimeSelectedListener =
        show(target, TimePickerDialog(dateTime, maxTime, target))

    fun <T> setTimeRange(dateTime: Calendar, isStart: Boolean, minTime: Long?, maxTime: Long?, target: T)
        where T : BaseDialogFragment, T : DateTimePickerDialog.OnDateTimeSetListener =
        show(target, DateTimePickerDialog(dateTime.clone() as Calendar, isStart, minTime, maxTime, target))

    fun <T> openCameraSelection(cameras: UnitCameraConfig, cameraId: Int, target: T)
        where T : BaseDialogFragment, T : StreamSelectionDialog.OnCameraSelectedListener =
        show(target, StreamSelectionDialog(cameraId, cameras, target))

    /** [from] and [to] in ms; an interval without recordings is a load error. */
    fun loadTimeline(unit: UnitModel, from: Long, to: Long, cameraId: Int) {
        val timeline = videos.timeline(unit.id, cameraId, from / 1000, to / 1000)
        withView { if (timeline.timelineSegments.isEmpty()) it.onLoadError() else it.onTimelineLoaded(timeline) }
    }

    fun showTimeline(timeline: TimelineDomain, unitId: Long, cameraId: Int, title: String) = withView {
        (it as Controller).router.pushController(RouterTransaction.with(UnitVideoController(timeline, unitId, cameraId, title)))
    }

    private fun show(target: Controller, dialog: Controller) {
        (target.activity as MainActivity).router.pushController(
            RouterTransaction.with(dialog).pushChangeHandler(FadeChangeHandler(false)).popChangeHandler(FadeChangeHandler())
        )
    }
}
