/*
 * Plays one recorded video file full screen with a timeline, an app bar and footer that a tap on
 * the video toggles, and a small draggable map that shows the unit. Construction stores the file
 * and unit; onCreateView binds the timeline, map tint, video tap and toolbar; onViewShown lays out
 * the map overlay, creates the child map controller after a delay and prepares the video according
 * to autoPlay and currentProgress. The VideoView and the timeline are driven as a pair: play and
 * pause reach both, a timeline drag seeks the video, and each playback step goes to the presenter.
 * On save, the stopped flag, times and progress are written into args, and onRestoreViewState
 * reads them back and prepares the video again.
 */
package app.video.fullscreen

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR
import android.content.res.Configuration
import android.content.res.Resources
import android.media.MediaPlayer
import android.media.MediaPlayer.OnPreparedListener
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import app.map.BaseMapController
import app.map.MapReadyListener
import com.jalberix.wialon.domain.entities.TimelineSegmentDomain
import com.jalberix.wialon.domain.entities.TimelineDomain
import com.jalberix.wialon_client.R
import app.common.BaseViewStateFragment
import app.dialog.showError
import ed.VideoFilesFullScreenBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import fenbefen.UnitModel
import fenbefen.VideoFilesModel
import ui.bindPlayer
import ui.dimenPx
import ui.dpToPx
import ui.fadeIn
import ui.fadeOut
import ui.hide
import ui.hideSystemUI
import ui.resetSystemBars
import ui.show
import ui.showSystemUI
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction

/**
 * Serves both as the presenter's view, through onLoadingChanged and updateUnit, and as the
 * map-ready listener of the child BaseMapController it creates.
 */
class VideoFilesFullScreenController :
    BaseViewStateFragment<VideoFilesFullScreenView, VideoFilesFullScreenPresenter, VideoFilesFullScreenState>,
    VideoFilesFullScreenView,
    MapReadyListener {

    companion object

    private lateinit var binding: VideoFilesFullScreenBinding

    /**
     * Set by either constructor; later code dereferences it with !!, so it has to be set before
     * onCreateView runs.
     */
    private var videoFiles: VideoFilesModel? = null
    private var unit: UnitModel? = null
    /**
     * Current playback time in the same seconds unit as videoFiles.startTime; updated on each
     * playback step and drag end, reset to the file start when the timeline finishes, and saved
     * into args.
     */
    private var startTime: Long = 0L
    /**
     * Set only on restore, from the file start time saved in onSaveViewState; it is the base for
     * seeking in the two Saved prepared callbacks.
     */
    private var eventTime: Long? = null
    /**
     * Timeline progress value, not a time; seekToPosition turns it into a time through
     * progressToTime, and 0 means no position to seek to.
     */
    private var currentProgress: Int = 0

    private var showMap = true
    /**
     * True while the app bar, footer and timeline are faded in; drag limits, snap targets and the
     * initial map y add room for the controls only while it holds.
     */
    private var footerVisible = true
    /**
     * Only the first constructor sets it, so the Bundle constructor leaves it at true.
     */
    private var autoPlay = true

    /**
     * Mirrors which of the play and pause icons is shown; it also decides whether a timeline drag
     * resumes playback.
     */
    private var stopped = false
    private var dragging = false

    /**
     * First unit with a location that updateUnit receives; later updates only copy their location
     * into it, so markers are built from this one object.
     */
    private var pendingUnit: UnitModel? = null
    private var mapController: BaseMapController? = null

    /**
     * Difference between the clicker's position and the raw touch point at ACTION_DOWN, so the map
     * follows the finger without jumping to it.
     */
    private var touchOffsetX = 0F
    private var touchOffsetY = 0F
    private var activePointerId: Int = 0

    /**
     * While true, taps on the video leave the controls as they are.
     */
    private var clickLocked = false


    /**
     * Used when opening the screen. autoPlay and currentProgress go only into fields, not into
     * args, so after recreation they hold their defaults.
     */
    constructor(videoFilesModel: VideoFilesModel, unitModel: UnitModel, showMap: Boolean, currentProgress: Int, autoPlay: Boolean) {
        this.videoFiles = videoFilesModel
        this.unit = unitModel
        this.showMap = showMap
        this.currentProgress = currentProgress
        this.autoPlay = autoPlay
        // The same keys are read by the Bundle constructor, so the file, the unit and showMap
        // survive recreation from arguments.
        args.putSerializable("KEY_VIDEO_FILES", videoFilesModel)
        args.putParcelable("KEY_UNIT", unitModel)
        args.putBoolean("KEY_SHOW_MAP", showMap)
    }

    /**
     * The non-null cast requires KEY_VIDEO_FILES to be present in the arguments.
     */
    constructor(args: Bundle) : super(args) {
        videoFiles = args.getSerializable("KEY_VIDEO_FILES") as VideoFilesModel
        unit = args.getParcelable("KEY_UNIT")
        showMap = args.getBoolean("KEY_SHOW_MAP")
    }

    private fun bindMapButtons(rootView: View) {
        binding.mapHideButton.setOnClickListener {
            onMapHideClick(it)
        }
        binding.mapToggleButton.setOnClickListener {
            onMapToggleClick(it)
        }
    }

    private fun onMapHideClick(view: View) {
        setMapVisible(view.context, false)
    }

    /**
     * The current visibility of mapBorder, not showMap, decides which way the toggle goes.
     */
    private fun onMapToggleClick(view: View) {
        if (binding.mapBorder.visibility == VISIBLE) {
            setMapVisible(view.context, false)
        } else {
            setMapVisible(view.context, true)
        }
    }

    private fun bindDragListener(rootView: View) {
        // The listener sits on mapContainerClicker, and every move gives mapContainer the same
        // translation so both stay aligned. Limits are worked out again on each event from
        // mapBorder's position, size and margins.
        binding.mapContainerClicker.setOnTouchListener { view, event ->
            val mapLayoutParams = binding.mapBorder.layoutParams as MarginLayoutParams
            val mapMinY = binding.mapBorder.y - mapLayoutParams.topMargin
            // Lowest allowed top edge: the border's bottom less its bottom margin and the
            // clicker's own height.
            val mapMaxY =
                binding.mapBorder.y + binding.mapBorder.measuredHeight - mapLayoutParams.bottomMargin - view.measuredHeight
            val mapMinX = 0F
            val mapMaxX = binding.mapBorder.width - view.width.toFloat()

            val height = binding.footer.height
            val timeLineHeight = binding.timelineView.height

            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Position minus raw point; adding the raw point back in MOVE gives the new
                    // position. E.g. view.x 500 and rawX 620 give -120, and a move to rawX 700
                    // puts the view at 580.
                    touchOffsetX = view.x - event.rawX
                    touchOffsetY = view.y - event.rawY
                    activePointerId = 0
                    dragging = true
                }
                MotionEvent.ACTION_UP -> {
                    val centerX = view.x + view.width / 2
                    val centerY = view.y + view.height / 2

                    // Snap the map to the nearest corner of the screen
                    val isLeft = centerX < (binding.mapBorder.width - mapLayoutParams.marginEnd) / 2
                    val isTop = centerY < (binding.mapBorder.measuredHeight - mapLayoutParams.bottomMargin) / 2
                    // Each corner takes one X bound and one Y bound; the last argument is extra
                    // space for the footer at the top, or footer plus timeline at the bottom,
                    // which animateSnap adds only while footerVisible. E.g. a centre in the lower
                    // right goes to (mapMaxX, mapMaxY) raised by footer height, timeline height
                    // and 8dp.
                    when {
                        !isLeft && !isTop -> animateSnap(
                            rootView,
                            mapMaxX,
                            mapMaxY,
                            -height - timeLineHeight - 8f.dpToPx()
                        )
                        !isLeft && isTop -> animateSnap(rootView, mapMaxX, mapMinY, height + 8f.dpToPx())
                        isLeft && !isTop -> animateSnap(
                            rootView,
                            mapMinX,
                            mapMaxY,
                            -height - timeLineHeight - 8f.dpToPx()
                        )
                        else -> animateSnap(rootView, mapMinX, mapMinY, height + 8f.dpToPx())
                    }

                    dragging = false
                }
                MotionEvent.ACTION_MOVE -> {
                    var newY = event.rawY + touchOffsetY
                    var newX = event.rawX + touchOffsetX

                    // While controls show, the top limit drops by footer height plus 8dp and the
                    // bottom limit rises by footer, timeline and 8dp. E.g. mapMinY 0, footer 120px
                    // and 8dp as 24px clamp any newY below 144 to 144.
                    val topExtra = if (footerVisible) (8f.dpToPx() + height) else 0
                    val timelineExtra = if (footerVisible) (height + timeLineHeight + 8f.dpToPx()) else 0
                    when {
                        newY < mapMinY + topExtra -> newY = mapMinY + topExtra
                        newY > mapMaxY - timelineExtra -> newY = mapMaxY - timelineExtra
                    }

                    when {
                        newX < mapMinX -> newX = mapMinX
                        newX > mapMaxX -> newX = mapMaxX
                    }

                    listOf(binding.mapContainer, view).forEach {
                        it.translationY = newY
                        it.translationX = newX
                    }
                }
            }
            // Returning true consumes the gesture, so the clicker keeps getting MOVE and UP events
            // after DOWN.
            true
        }
    }

    private fun bindTimeline() {
        binding.pauseIcon.setOnClickListener {
            onPauseClick(it)
        }
        binding.playIcon.setOnClickListener {
            onPlayClick(it)
        }
        // A drag end seeks the video to the chosen time and restarts the timeline unless playback
        // is stopped.
        binding.timelineView.setOnStopDragListener { time ->
            startTime = time
            // The offset is truncated to whole seconds before converting to milliseconds
            binding.videoView.seekTo((time - videoFiles!!.startTime).toInt() * 1000)
            if (!stopped) {
                binding.timelineView.resume()
            }
        }
        // Each step is reported to the presenter and kept in startTime for saving.
        binding.timelineView.setOnPlaybackStepListener {
            presenter?.onPlaybackStep(it)
            startTime = it
        }
        // At the end the position goes back to the file start and the stopped state is shown;
        // seekTo(1) puts the video at its first millisecond.
        binding.timelineView.setOnTimelineFinishListener {
            startTime = videoFiles!!.startTime
            pausePlayback()
            binding.videoView.seekTo(1)
            setStopped(true)
        }
        binding.timelineView.setDebounceFactor(100)
        // One segment spans the whole file, from startTime to startTime plus duration, with the
        // current time at the start; duration is added directly, so both share the seconds unit.
        binding.timelineView.setData(
            TimelineDomain(
                videoFiles!!.startTime,
                videoFiles!!.startTime,
                videoFiles!!.startTime + videoFiles!!.duration,
                listOf(
                    TimelineSegmentDomain(
                        videoFiles!!.startTime,
                        videoFiles!!.startTime + videoFiles!!.duration
                    )
                )
            ).apply {
                timeZone = unit!!.timeZone
            }
        )
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        setLoading(isLoading)
    }

    private fun setLoading(isLoading: Boolean) {
        // Without an attached view nothing is changed.
        if (view == null) return
        binding.progress.visibility = if (isLoading) VISIBLE else GONE

        if (!isLoading) {
            binding.timelineView.show()
        } else {
            binding.timelineView.hide()
        }
        binding.footer.visibility = if (isLoading) GONE else VISIBLE
    }

    private fun onPauseClick(view: View) {
        setStopped(true)
        pausePlayback()
    }

    private fun onPlayClick(view: View) {
        setStopped(false)
        resumePlayback()
    }

    /**
     * Fades the controls in and moves the map clear of them. A map centred in the lower half goes
     * above footer and timeline: with root 2000, footer 120, map 400, timeline 80 and 8dp as 24, y
     * is 2000-120-400-80-24 = 1376. In the upper half it goes just below the footer.
     */
    private fun showControls() {
        if (view == null) return
        footerVisible = true
        binding.appBar.fadeIn(300)
        binding.footer.fadeIn(300)
        binding.timelineView.fadeIn(300)
        val mapLayoutParams = binding.mapBorder.layoutParams as MarginLayoutParams
        if (binding.mapContainer.y + binding.mapContainer.height / 2 >=
            (binding.mapBorder.measuredHeight - mapLayoutParams.bottomMargin) / 2) {
            animateControlsY(
                (binding.root.height - binding.footer.height).toFloat() - binding.mapContainer.height -
                        binding.timelineView.height - 8f.dpToPx()
            )
        } else {
            animateControlsY(binding.footer.height + 8f.dpToPx().toFloat())
        }
    }

    /**
     * Video and timeline are started together so the timeline's steps follow the video.
     */
    private fun startPlayback() {
        if (view == null) return
        binding.videoView.start()
        binding.timelineView.resume()

    }

    /**
     * Runs from onDestroyView; clears the error listener and URI, stops the player and shows the
     * stopped state.
     */
    private fun releaseVideo() {
        if (view == null) return
        setStopped(true)
        binding.videoView.setOnErrorListener(null)
        binding.videoView.setVideoURI(null)
        binding.videoView.stopPlayback()
        binding.progress.visibility = GONE
    }

    /**
     * The toggle icon is dimmed while the map shows and white while hidden; showMap follows, for
     * onSaveViewState to store.
     */
    private fun setMapVisible(context: Context, map: Boolean) {
        if (view == null) return
        if (map) {
            binding.mapToggleButton.imageTintList = ContextCompat.getColorStateList(context, R.color.alpha_white_54)
            binding.mapBorder.fadeIn(150)
        } else {
            binding.mapToggleButton.imageTintList = ContextCompat.getColorStateList(context, R.color.white)
            binding.mapBorder.fadeOut(150)
        }

        showMap = map
    }

    /**
     * It has no view check, so binding must already be inflated when it runs.
     */
    private fun setStopped(isStopped: Boolean) {
        if (isStopped) {
            binding.pauseIcon.hide()
            binding.playIcon.show()
        } else {
            binding.pauseIcon.show()
            binding.playIcon.hide()
        }
        stopped = isStopped
    }

    /**
     * Sets absolute y, not translation, on both map views over 300ms, leaving x as it is.
     */
    private fun animateControlsY(y: Float) {
        if (view == null) return
        binding.mapContainer.animate().y(y).setDuration(300).start()
        binding.mapContainerClicker.animate().y(y).setDuration(300).start()
    }

    /**
     * Animates translationX and translationY of both map views from their current x and y to the
     * corner, adding yOffset only while the controls are shown.
     */
    private fun animateSnap(
        view: View,
        targetX: Float,
        targetY: Float,
        yOffset: Int
    ) {
        val yExtra = if (footerVisible) yOffset.toFloat() else 0F
        AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(binding.mapContainer, "translationX", binding.mapContainer.x, targetX),
                ObjectAnimator.ofFloat(binding.mapContainer, "translationY", binding.mapContainer.y, targetY + yExtra),
                ObjectAnimator.ofFloat(binding.mapContainerClicker, "translationX", binding.mapContainerClicker.x, targetX),
                ObjectAnimator.ofFloat(binding.mapContainerClicker, "translationY", binding.mapContainerClicker.y, targetY + yExtra)
            )
            interpolator = LinearInterpolator()
            duration = 300L
        }.start()
    }

    /**
     * Fading the controls out lets the map move to the very top, 0, or to the bottom, root height
     * minus map height, by the same half-height test as showControls.
     */
    private fun hideControls() {
        if (view == null) return
        footerVisible = false
        binding.appBar.fadeOut(300)
        binding.footer.fadeOut(300)
        binding.timelineView.fadeOut(300)
        val mapLayoutParams = binding.mapBorder.layoutParams as MarginLayoutParams
        if (binding.mapContainer.y + binding.mapContainer.height / 2 >=
            (binding.mapBorder.measuredHeight - mapLayoutParams.bottomMargin) / 2) {
            animateControlsY((binding.root.height).toFloat() - binding.mapContainer.height)
        } else {
            animateControlsY(0F)
        }
    }

    override fun onViewShown() {
        view?.let { setupMap(it) }
        // By the code's branches, autoPlay with progress 0 starts from the beginning, autoPlay
        // with progress seeks and stays stopped, and autoPlay off with progress seeks and then
        // starts. With autoPlay off and progress 0, it seeks to the start and stays stopped too.
        val isPlayingFromBeginning = autoPlay && currentProgress == 0
        // True when autoPlay and a saved progress agree: autoPlay with non-zero progress, or no
        // autoPlay with progress 0, e.g. false == false.
        val isStopped = autoPlay == (currentProgress != 0)
        val isPlayingFromProgress = !autoPlay && currentProgress != 0
        // Loading shows until prepareVideo's callback clears it once the player is ready.
        setLoading(true)

        setStopped(isStopped)
        // The three flags cover all four autoPlay and progress combinations, so exactly one
        // prepare call runs.
        if (isPlayingFromBeginning) {
            prepareVideo { mp ->
                onPreparedStart(mp)
            }
        } else if (isPlayingFromProgress) {
            prepareVideo { mp ->
                onPreparedSeekStart(mp)
            }
        } else if (isStopped) {
            prepareVideo { mp ->
                onPreparedSeek(mp)
            }
        }
    }
    private fun setupMapTint() {
        // Only the hidden case is applied; nothing is changed when showMap is true.
        if (!showMap) {
            binding.mapToggleButton.imageTintList = ContextCompat.getColorStateList(activity!!, R.color.white)
            binding.mapBorder.hide()
        }
    }

    /**
     * Sizes and places the overlay and binds its gestures and buttons; the map controller is
     * created 300ms later on the main thread, once layout has run.
     */
    private fun setupMap(view: View) {
        layoutMapContainers(view)
        bindDragListener(view)
        Handler(Looper.getMainLooper())
            .postDelayed({ onLayoutReady() }, 300)
        bindMapButtons(view)
    }

    private fun onLayoutReady() {
        initMapController(binding.mapContainer)
    }

    private fun initMapController(container: ViewGroup) {
        container.show()
        // A BaseMapController is hosted in a child router on the container; setPopsLastView(false)
        // keeps the router from popping its last controller, and the tag fetches the controller
        // just set as root.
        val mapController = getChildRouter(container)
            .setPopsLastView(false)
            .apply {
                setRoot(
                    RouterTransaction.with(BaseMapController(false))
                        .tag("UnitMapControllerFiles")
                )
            }
            .getControllerWithTag("UnitMapControllerFiles") as BaseMapController
        // Single-unit mode with no tap listeners; onMapReady comes back to this controller.
        mapController.apply {
            setSingleUnitMode(true)
            setMapTapListener(null)
            setMarkerTapListener(null)
            setMapReadyListener(this@VideoFilesFullScreenController)
        }
        this.mapController = mapController

        // A second delayed post enables the map controls 500ms after creation.
        Handler(Looper.getMainLooper())
            .postDelayed({ enableMapControls() }, 500)

    }

    private fun enableMapControls() {
        mapController?.setControlsEnabled(true)
    }

    override fun updateUnit(unitModel: UnitModel) {
        // Updates without a location are ignored. A marker is created, selected, added and centred
        // on every update; before the map controller exists only pendingUnit changes.
        if (unitModel.location == null) return
        if (pendingUnit == null) {
            pendingUnit = unitModel
        } else {
            pendingUnit!!.location = unitModel.location
        }
        mapController?.let {
            val unitMarker = it.createMarker(pendingUnit!!, true)
            if (unitMarker != null) {
                unitMarker.setSelected(true)
                mapController?.addMarker(unitMarker)
                mapController?.centerOn(unitMarker, true)
            }
        }
    }

    fun createRouter(): Router {
        return router
    }

    /**
     * The presenter is created for the unit given at construction.
     */
    override fun createPresenter() = appComponent.videoComponent.videoFilesPresenter(unit)

    override fun createViewState(): VideoFilesFullScreenState {
        return VideoFilesFullScreenState()
    }

    private fun bindToolbar() {
        // The name of the channel whose id matches the file's channel, otherwise the cam string, a
        // space and the channel number, e.g. the cam string followed by 2.
        val cameraName =
            unit?.cameraConfig?.channels?.firstOrNull {
                it.id == videoFiles!!.channel
            }?.getName(activity!!)
                ?: binding.root.context.getString(R.string.cam) + " " + videoFiles!!.channel
        // Uses the unit's time zone when set, otherwise the default; startTime is in seconds,
        // hence the multiplication by 1000.
        val dateFormat = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).apply {
            unit!!.timeZone?.let { timeZone = it }
        }
        val title = dateFormat.format(Date(videoFiles!!.startTime * 1000L))
        binding.toolbar.title = "$cameraName, $title"

        // Raised above the other children of its parent so it stays on top of the video and map.
        binding.appBar.bringToFront()
        binding.toolbar.setNavigationOnClickListener { onNavigateUp(it) }
    }

    private fun onNavigateUp(view: View) {
        activity?.onBackPressed()
    }

    private fun prepareVideo(listener: OnPreparedListener) {
        if (view == null) return
        binding.videoView.apply {
            setVideoURI(Uri.parse(videoFiles!!.url))
            // The given listener runs after bindPlayer and before loading is cleared, so any seek
            // or start happens while the progress indicator still shows.
            setOnPreparedListener {
                bindPlayer(it)
                listener.onPrepared(it)
                setLoading(false)
            }

            setOnErrorListener(this@VideoFilesFullScreenController::onVideoError)
        }
    }

    /**
     * Loading ends, playback stops and the error is shown. Returning true marks the error as
     * handled, so VideoView shows no error dialog and no completion callback follows.
     */
    private fun onVideoError(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
        setLoading(false)
        setStopped(true)
        pausePlayback()
        showError(resources?.getString(R.string.live_stream_is_not_available) ?: "")
        return true
    }

    private fun layoutMapContainers(rootView: View) {
        val displayMetrics = Resources.getSystem().displayMetrics
        // A third of the display width in landscape, a third of its height in portrait. E.g. a
        // 1080x2400 portrait display gives 800px.
        val mapViewWidth: Int =
            if (resources!!.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                displayMetrics.widthPixels / 3
            } else {
                displayMetrics.heightPixels / 3
            }

        listOf(
            binding.mapContainer,
            binding.mapContainerClicker,
        ).forEach {
            // Places the right edge 16dp (8dp twice) in from the display's right edge: width 1080,
            // 8dp as 24px and map 800 give 1080-48-800 = 232.
            it.x = (displayMetrics.widthPixels - 8f.dpToPx() - 8f.dpToPx()).toFloat() - mapViewWidth

            // Starts below the footer while the controls show, otherwise at the top.
            it.y = if (footerVisible) activity!!.dimenPx(R.dimen.footer_size) else 0F

            // The clicker's params object is given to both views, so both get the same width.
            val layoutParams = binding.mapContainerClicker.layoutParams
            layoutParams.width = mapViewWidth
            it.layoutParams = layoutParams
            it.clipToOutline = true
        }
    }

    private fun onPreparedStart(mediaPlayer: MediaPlayer) = startPlayback()

    /**
     * Seeks to the progress relative to the file start, then plays.
     */
    private fun onPreparedSeekStart(mediaPlayer: MediaPlayer) {
        seekToPosition(currentProgress, videoFiles!!.startTime)
        startPlayback()
    }

    private fun onPreparedSeek(mediaPlayer: MediaPlayer) {
        seekToPosition(currentProgress, videoFiles!!.startTime)
    }

    private fun pausePlayback() {
        if (view == null) return
        binding.videoView.pause()
        binding.timelineView.pause()
    }

    private fun restoreControls(savedViewState: Bundle, view: View) {
        val appBarVisible = savedViewState.getBoolean(
            "KEY_APP_BAR_VISIBLE",
            true
        )
        // Footer and timeline follow the saved app bar state, so the three are shown or hidden
        // together.
        binding.appBar.visibility = if (appBarVisible) VISIBLE else GONE
        binding.footer.visibility = if (appBarVisible) VISIBLE else GONE
        binding.timelineView.visibility = if (appBarVisible) VISIBLE else GONE
    }

    private fun onPreparedSeekStartSaved(mediaPlayer: MediaPlayer) {
        // eventTime is the file start stored by onSaveViewState; 0 is used if it is null.
        seekToPosition(currentProgress, eventTime ?: 0)
        startPlayback()
    }

    private fun onPreparedSeekSaved(mediaPlayer: MediaPlayer) {
        seekToPosition(currentProgress, eventTime ?: 0)
    }

    private fun resumePlayback() {
        if (view == null) return
        binding.videoView.start()
        binding.timelineView.resume()

    }

    private fun seekToPosition(value: Int, from: Long) {
        if (view == null) return
        // Turns the progress into a timeline time and subtracts the base to get seconds into the
        // file; the seek is in whole seconds. E.g. a time of 1000130 with base 1000000 seeks to
        // 130000 ms.
        val shift: Long = binding.timelineView.progressToTime(value) - from
        binding.videoView.seekTo((shift).toInt()  * 1000)
    }

    override fun onMapReady() {
        // Once ready the map has zoom and my-location off, no padding and gestures on.
        mapController?.let {
            it.setZoomEnabled(false)
            it.enableMyLocation(false)
            it.setMapPadding(0, 0, 0, 0)
            it.setGesturesEnabled(true)
        }
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        releaseVideo()
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Landscape comes from a boolean resource, so it follows resource qualifiers; landscape
        // hides the system bars and portrait shows them.
        val isLandscape = resources?.getBoolean(R.bool.is_landscape) == true
        binding.timelineView.setLandscape(isLandscape)
        if (isLandscape) {
            hideSystemUI()
        } else {
            showSystemUI()
        }
        // Sensor-driven rotation is allowed while this screen is shown. handleBack sets
        // SCREEN_ORIENTATION_NOSENSOR and resets the system bars.
        activity?.requestedOrientation = SCREEN_ORIENTATION_SENSOR
    }

    override fun handleBack(): Boolean {
        // Orientation and system bars are reset before the usual back handling.
        activity?.requestedOrientation = SCREEN_ORIENTATION_NOSENSOR
        resetSystemBars()
        return super.handleBack()
    }

    private fun bindVideoClick() {
        binding.videoView.setOnClickListener { onVideoClick(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        // Binding is inflated first because each bind step below reads it; map setup waits for
        // onViewShown.
        binding = VideoFilesFullScreenBinding.inflate(inflater, container, false)
        bindTimeline()
        setupMapTint()
        bindVideoClick()
        bindToolbar()
        return binding.root
    }

    private fun onVideoClick(view: View) {
        if (clickLocked) return
        // App bar visibility decides whether a tap hides or shows the controls.
        if (binding.appBar.visibility == VISIBLE) {
            hideControls()
        } else {
            showControls()
        }
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        Log.i(
            "VideoFilesFullScreen",
            "VideoFilesFullScreenController.onRestoreViewState: "
        )
        super.onRestoreViewState(view, savedViewState)
        // Map visibility comes from the saved view state and defaults to shown.
        showMap = savedViewState.getBoolean("KEY_SHOW_MAP", true)
        setupMapTint()
        // These keys are the ones written in onSaveViewState. Playback is then prepared from the restored
        // stopped flag and progress.
        stopped = args.getBoolean("KEY_IS_STOPPED")
        startTime = args.getLong("KEY_TIME_TO_START")
        eventTime = args.getLong("KEY_EVENT_TIME")
        currentProgress = args.getInt("KEY_CURRENT_PROGRESS")
        restoreControls(savedViewState, view)

        setLoading(true)
        setStopped(stopped)
        // Unlike onViewShown there are only two cases: a playing state seeks to the saved progress
        // and plays, a stopped one only seeks.
        when {
            !stopped ->
                prepareVideo { mp ->
                    onPreparedSeekStartSaved(mp)
                }
            else ->
                prepareVideo { mp ->
                    onPreparedSeekSaved(mp)
                }
        }
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
        super.onSaveViewState(view, outState)
        // View flags go into outState, playback state into args; KEY_EVENT_TIME holds the file
        // start time, the base that seekToPosition subtracts on restore.
        outState.putBoolean("KEY_SHOW_MAP", showMap)
        outState.putBoolean(
            "KEY_APP_BAR_VISIBLE",
            binding.appBar.visibility == VISIBLE
        )

        args.putBoolean("KEY_IS_STOPPED", stopped)
        args.putLong("KEY_TIME_TO_START", startTime)
        args.putLong("KEY_EVENT_TIME", videoFiles!!.startTime)
        args.putInt("KEY_CURRENT_PROGRESS", binding.timelineView.getCurrentProgress())
    }
}
