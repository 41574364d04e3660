package app.video.fullscreen

import fenbefen.UnitModel
import mvp.BasePresenter
import mvp.BaseView
import viewstate.ViewState

/** The full-screen player of a unit's video file. */
interface VideoFilesFullScreenView : BaseView {
    fun onLoadingChanged(isLoading: Boolean)
    fun onViewShown()
    fun updateUnit(unitModel: UnitModel)
}

/** The player keeps its state in its args; nothing more is saved. */
class VideoFilesFullScreenState : ViewState<VideoFilesFullScreenView>

/** Starts the player once it has a view and keeps the unit's marker up to date while it plays. */
class VideoFilesFullScreenPresenter(
    private val unit: UnitModel?,
    private val units: (Long) -> UnitModel?,
) : BasePresenter<VideoFilesFullScreenView>() {

    override fun attachView(view: VideoFilesFullScreenView) {
        super.attachView(view)
        view.onViewShown()
    }

    fun onPlaybackStep(time: Long) {
        unit?.let { units(it.id) }?.let { unit -> withView { it.updateUnit(unit) } }
    }
}
