/*
 * A Conductor controller that plays recorded camera video for one unit channel along a timeline,
 * shows the unit on a small draggable map, and offers a cut mode that saves a chosen time range.
 * The constructor stores the timeline, unit, channel and camera name in args. onCreateView wires
 * the listeners, the child map router and the toolbar, and onViewCreated injects the stream
 * repository. Pressing play asks the repository for a link from startTime and loads it into the
 * video view. Preparing the video starts the timeline, while resetPlayer returns everything to
 * STOPPED. Playback, cut and map flags are saved to args and the view-state bundle, and
 * onRestoreViewState reads them back, restarting the stream if it was playing.
 */
package app.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.animation.ObjectAnimator
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator

import androidx.core.content.ContextCompat
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import app.map.BaseMapController

import com.jalberix.wialon.domain.entities.TimelineDomain
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_client.R

import app.common.ProgressView
import app.common.BaseViewStateFragment

import ed.UnitVideoBinding

import ee.StreamLinkRepository

import javax.inject.Inject

import fenbefen.UnitModel
import video.UnitVideoComponent

import app.map.MapReadyListener

import app.notification.ui.NotificationTypePickerSheet

import ui.bindPlayer
import ui.dimen
import ui.dp
import ui.fadeIn
import ui.fadeOut
import ui.hide
import ui.hideSystemUI
import ui.screenWidth
import ui.show
import ui.showSystemUI
import ui.topOnScreen

/**
 * Acts as the presenter's view, receives the embedded map's ready callback and receives the export
 * tag chosen in the picker sheet.
 */
class UnitVideoController : BaseViewStateFragment<UnitVideoView, UnitVideoPresenter, UnitVideoPresenter>,
    UnitVideoView, MapReadyListener, NotificationTypePickerSheet.OnTypeSelectedListener {

    /**
     * Each input goes both into a field for immediate use and into args, so the Bundle constructor
     * can rebuild the same screen. startTime begins at the first segment's start, so first()
     * throws when timelineSegments is empty.
     */
    constructor(
        timelineVideo: TimelineDomain,
        unitId: Long,
        channelNumber: Int,
        cameraName: String
    ) {
        this.timelineDomain = timelineVideo
        this.args.putSerializable(KEY_TIMELINE, timelineVideo)
        this.startTime = timelineVideo.timelineSegments.first().startTime
        this.cameraName = cameraName
        this.args.putString(KEY_CAMERA_NAME, cameraName)
        this.unitId = unitId
        this.args.putLong(KEY_UNIT_ID, unitId)
        this.channelId = channelNumber
        this.args.putInt(KEY_CHANNEL_ID, channelNumber)
    }

    /**
     * Filled by the injection in onViewCreated, and loadStream reads it, so a stream request made
     * before that injection would find the lateinit property unset.
     */
    @Inject
    lateinit var getStreamLinkFromDevice: StreamLinkRepository

    private lateinit var binding: UnitVideoBinding
    private var timelineDomain: TimelineDomain? = null
    private var unit: UnitModel? = null
    private var mapController: BaseMapController? = null

    /**
     * Holds the channel of the latest stream request; this class only writes it.
     */
    private var loadingChannel: Int? = null
    /**
     * A generation counter for stream requests. Each loadStream call increments it and keeps its
     * own copy, and onDestroyView bumps it too. For example, if request 3 is pending and a drag
     * starts request 4, the answer to 3 compares 3 with 4 and is dropped.
     */
    private var streamRequest = 0

    /**
     * These three defaults are replaced by either constructor, and later code reads them with !!.
     */
    private var channelId: Int? = 0
    private var unitId: Long? = 0
    private var cameraName: String? = ""
    /**
     * The timeline position from which the next stream is requested. It follows each playback step
     * and each drag drop, and it is rewound to the timeline start when the timeline finishes.
     */
    private var startTime = 0L
    /**
     * The current stream URI, copied into args on attach and cleared by resetPlayer.
     */
    private var streamLink: String? = ""
    /**
     * mapShown tracks what is on screen, while shouldShowMap keeps the user's own choice. Leaving
     * cut mode therefore reopens the map only if the user had not closed it.
     */
    private var mapShown = true
    private var shouldShowMap = true
    /**
     * Mirrors the play and pause icons and is kept by updatePlayPauseIcons, whereas playbackState
     * follows the player itself.
     */
    private var isStopped = true
    private var cutMode = false
    /**
     * Read when placing and clamping the map: while true, the map starts below the footer height
     * and keeps an 8dp gap above the bottom edge.
     */
    private var footerVisible = true

    private var isDragging = false
    /**
     * The difference between the view position and the finger's raw position at ACTION_DOWN, so
     * the map keeps the point that was grabbed while it moves.
     */
    private var dragOffsetX = 0f
    private var dragOffsetY = 0f
    private var dragPointer = 0
    private var detached = false

    /**
     * Starts at STOPPED, becomes LOADING in loadStream and RUNNING once the video is prepared, and
     * returns to STOPPED in resetPlayer. onSaveViewState stores it as the KEY_IS_STOPPED flag.
     */
    var playbackState = PlaybackState.STOPPED

    override fun createPresenter(): UnitVideoPresenter {
        return UnitVideoPresenter()
    }

    /**
     * Rebuilds from args. getLong and getInt return 0 for missing keys, so unitId and channelId
     * are never null here. The timeline, which onCreateView needs, comes back from args too.
     */
    @Suppress("unused")
    constructor(args: Bundle) : super(args) {
        this.timelineDomain = args.getSerializable(KEY_TIMELINE) as TimelineDomain
        this.startTime = timelineDomain!!.timelineSegments.first().startTime
        this.cameraName = args.getString(KEY_CAMERA_NAME)
        // Reads back the link that onAttach stored.
        this.streamLink = args.getString(KEY_STREAM_LINK)
        this.unitId = args.getLong(KEY_UNIT_ID)
        this.channelId = args.getInt(KEY_CHANNEL_ID)
        // getBoolean yields false for a key that was never written, which counts as playing;
        // onSaveViewState writes the real value.
        this.isStopped = args.getBoolean(KEY_IS_STOPPED)
    }

    /**
     * The presenter calls this once a save is under way. When resources is null, the message is an
     * empty string.
     */
    override fun onCloseTimeline() {
        (activity as MainActivity).showInfoMessage(
            resources?.getString(R.string.the_files_are_being_saved) ?: ""
        )
    }

    override fun onShowError() {
        (activity as MainActivity).showErrorMessage(
            resources?.getString(R.string.could_not_save_playback) ?: ""
        )
    }

    /**
     * When a view exists, this re-enables the map controller at the top of the child back stack
     * after the activity resumes.
     */
    override fun onActivityResumed(activity: Activity) {
        if (view != null) {
            refreshChildBackstack()
        }
    }

    /**
     * Result of the picker sheet opened by onOpenPlaybackClicked. The timeline hands over the
     * selected range and its count, the presenter saves them under the chosen tag, and the screen
     * then leaves cut mode.
     */
    override fun onTypeSelected(tag: String) {
        if (view == null) {
            return
        }
        with(binding) {
            timelineView.requestCutRange { from, to, count ->
                presenter.savePlayback(unitId!!, channelId!!, tag, from, to, count)
            }
            timelineView.exitCutMode()
            cutMode = false
            updateControlsVisibility(cutMode)
        }
    }

    /**
     * binding must be inflated before bindListeners and setupMapContainer, because both read it.
     * timelineDomain!! relies on one of the two constructors having set it.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        binding = UnitVideoBinding.inflate(inflater, container, false)
        bindListeners()

        setupMapContainer(binding.root)

        // Changes the layout only when the map is hidden, for instance after a restore.
        updateMapIcon()

        with(binding) {
            setupToolbar()

            timelineView.apply {
                setData(timelineDomain!!)
            }
        }
        return binding.root
    }

    /**
     * Keeps the current link in args so the Bundle constructor can read it after recreation.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        args.putString(KEY_STREAM_LINK, streamLink)
    }

    /**
     * The injection happens here, so getStreamLinkFromDevice exists only from this point on. The
     * is_landscape resource bool picks the timeline layout and whether system bars are hidden.
     * Sensor orientation lets the screen rotate freely until handleBack locks it again.
     */
    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        provideComponent().inject(this)

        val isLandscape: Boolean = resources != null && resources!!.getBoolean(R.bool.is_landscape)
        this.binding.timelineView.setLandscape(isLandscape)
        if (isLandscape) {
            hideSystemUI()
        } else {
            showSystemUI()
        }
        (activity)?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    /**
     * Sizes the map to a third of the full display: the width in landscape, the height in
     * portrait. For a 1080x2400 portrait display the map is 800 px wide and is placed at x = 1080
     * - 16dp - 800, which leaves two 8dp gaps at the right edge. It needs resources and activity,
     * so it runs only while attached.
     */
    private fun setupMapContainer(view: View) {
        val displayMetrics = Resources.getSystem().displayMetrics
        val mapViewWidth =
            if (resources!!.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                displayMetrics.widthPixels / 3
            } else {
                displayMetrics.heightPixels / 3
            }

        // The map and its clicker get the same position and width, so the transparent clicker lies
        // exactly over the map and drags both.
        listOf(binding.mapContainer, binding.mapContainerClicker).forEach {
            it.x = (displayMetrics.widthPixels - 8.0F.dp - 8.0F.dp).toFloat() - mapViewWidth
            it.y = if (footerVisible) {
                activity!!.dimen(R.dimen.footer_size)
            } else {
                0f
            }
            // оба контейнера получают параметры разметки кликера
            it.layoutParams = binding.mapContainerClicker.layoutParams.apply {
                width = mapViewWidth
            }

            // Clips the map's content to the outline of its container.
            it.clipToOutline = true
        }
        binding.mapContainerClicker.setOnTouchListener { v, event ->
            onMapTouch(
                view,
                v,
                event
            )
        }

        binding.mapContainer.show()
        // The map lives in a child router hosted by mapContainer. With setPopsLastView(false),
        // back presses do not pop the map root and go to the parent instead.
        val childRouter = getChildRouter(binding.mapContainer).setPopsLastView(false)
        // The root is set only the first time. After a restore the router already holds the map,
        // and setting the root again would replace it.
        if (!childRouter.hasRootController()) {
            childRouter.setRoot(
                RouterTransaction
                    .with(BaseMapController(false))
                    .tag("UnitMapController")
            )
        }
        childRouter.rebindIfNeeded()
        // The cast relies on the tag given to the root transaction above.
        mapController = childRouter
            .getControllerWithTag("UnitMapController") as BaseMapController

        // The map shows a single unit and ignores map and marker taps. onMapReady configures it
        // further once it is ready.
        mapController?.apply{
            setSingleUnitMode(true)
            setMapTapListener(null)
            setMarkerTapListener(null)
            setMapReadyListener(this@UnitVideoController)
        }

        binding.closeMapIcon.setOnClickListener {
            onCloseMapClicked(it)
        }
        binding.mapIcon.setOnClickListener {
            onMapToggleClicked(it)
        }
    }

    /**
     * Records that the user closed the map, so leaving cut mode will not reopen it.
     */
    private fun onCloseMapClicked(view: View) {
        shouldShowMap = false
        setMapShown(view.context, false)
    }

    /**
     * Decides by the current visibility of the border view rather than by mapShown.
     */
    private fun onMapToggleClicked(view: View) {
        if (binding.mapBorder.visibility == View.VISIBLE) {
            shouldShowMap = false
            setMapShown(view.context, false)
        } else {
            shouldShowMap = true
            setMapShown(view.context, true)
        }
    }

    /**
     * Drags the map inside the bounds of mapBorder and snaps it to a corner on release.
     * rightBorder is the border width minus the clicker width. The top and bottom limits take the
     * margins into account, and the bottom limit also subtracts the clicker height. Returning true
     * consumes every touch, so the map below never gets them.
     */
    private fun onMapTouch(parent: View, view: View, event: MotionEvent): Boolean {
        val mapLayoutParams = binding.mapBorder.layoutParams as ViewGroup.MarginLayoutParams
        val rightBorder = binding.mapBorder.width.toFloat() - view.width
        val topBorder = binding.mapBorder.y - mapLayoutParams.topMargin
        val bottomBorder =
            binding.mapBorder.y + binding.mapBorder.measuredHeight - mapLayoutParams.bottomMargin - view.measuredHeight
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Worked example: with view.x at 500 and rawX at 600, the offset is -100, so a
                // finger at 650 places the map at 550.
                dragOffsetX = view.x - event.rawX
                dragOffsetY = view.y - event.rawY

                dragPointer = 0
                isDragging = true
            }
            MotionEvent.ACTION_MOVE -> {
                var rawX = event.rawX + dragOffsetX
                var rawY = event.rawY + dragOffsetY

                val footerPadding = if (footerVisible) 8.0F.dp else 0

                when {
                    // Keeps the map below the app bar at the top and above the footer gap at the
                    // bottom.
                    rawY < topBorder + binding.appBar.height -> {
                        rawY = topBorder + binding.appBar.height
                    }
                    rawY > bottomBorder - footerPadding -> {
                        rawY = bottomBorder - footerPadding
                    }
                }
                when {
                    rawX < 0f -> rawX = 0f
                    rawX > rightBorder -> rawX = rightBorder
                }
                // Both views get the same translation, so the clicker stays over the map.
                listOf(this@UnitVideoController.binding.mapContainer, view).forEach {
                    it.translationY = rawY
                    it.translationX = rawX
                }
            }
            MotionEvent.ACTION_UP -> {
                // карта прилипает к ближайшему углу
                val isMapInRightCorner = (view.x + view.width / 2) >= (binding.mapBorder.width - mapLayoutParams.marginEnd) / 2
                val isMapInBottomCorner =
                    (view.y + view.height / 2) >= (binding.mapBorder.measuredHeight - mapLayoutParams.bottomMargin + binding.appBar.measuredHeight) / 2


                // Top corners are offset by the app bar height and bottom corners by -8dp.
                // animateMapToCorner adds that offset only while footerVisible.
                when {
                    isMapInRightCorner && isMapInBottomCorner -> {
                        animateMapToCorner(parent, rightBorder, bottomBorder, -8.0F.dp)
                    }

                    isMapInRightCorner && !isMapInBottomCorner -> {
                        animateMapToCorner(parent, rightBorder, topBorder, binding.appBar.height)
                    }

                    !isMapInRightCorner && isMapInBottomCorner -> {
                        animateMapToCorner(parent, 0f, bottomBorder, -8.0F.dp)
                    }

                    !isMapInRightCorner && !isMapInBottomCorner -> {
                        animateMapToCorner(parent, 0f, topBorder, binding.appBar.height)
                    }
                }
                isDragging = false
            }
        }
        return true
    }

    /**
     * Runs four animators together for 300 ms at a linear rate, so the map and its clicker arrive
     * at the corner at the same moment. Each animator starts from the view's current x or y.
     */
    private fun animateMapToCorner(
        view: View,
        xTranslation: Float,
        yTranslation: Float,
        bottomPadding: Int
    ) {
        val yExtra = if (footerVisible) bottomPadding.toFloat() else 0F
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(
                binding.mapContainer,
                "translationX",
                binding.mapContainer.x, xTranslation
            ),
            ObjectAnimator.ofFloat(
                binding.mapContainer,
                "translationY",
                binding.mapContainer.y, yTranslation + yExtra
            ),
            ObjectAnimator.ofFloat(
                binding.mapContainerClicker,
                "translationX",
                binding.mapContainerClicker.x, xTranslation
            ),
            ObjectAnimator.ofFloat(
                binding.mapContainerClicker,
                "translationY",
                binding.mapContainerClicker.y, yTranslation + yExtra
            )
        )
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.duration = 300
        animatorSet.start()
    }

    /**
     * Shows the camera name as the title and brings the app bar to the front so it is drawn above
     * the video and the map. The navigation icon goes through the activity's back handling, which
     * reaches handleBack.
     */
    private fun setupToolbar() {
        with(binding) {
            toolbar.title = cameraName

            appBar.bringToFront()
            toolbar.apply {
                setNavigationOnClickListener {
                    onNavigationBack()
                }
            }
        }
    }

    private fun onNavigationBack() {
        activity?.onBackPressed()
    }

    private fun updateMapIcon() {
        if (!mapShown) {
            binding.mapIcon.imageTintList = ContextCompat.getColorStateList(
                activity!!,
                R.color.white
            )

            binding.mapBorder.hide()
        }
    }

    /**
     * Restores state in this order: re-enable the map child, read the stopped and cut flags that
     * onSaveViewState put into args, refresh the icons, then restore the app bar and map flags
     * from the view state. If playback was running, a new link is fetched from startTime.
     */
    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)

        refreshChildBackstack()
        isStopped = args.getBoolean(KEY_IS_STOPPED)
        cutMode = args.getBoolean(KEY_IS_CUT_MODE)

        updateControlsVisibility(cutMode)
        updatePlayPauseIcons(isStopped)

        restoreAppBarVisibility(savedViewState, view)

        this.mapShown = savedViewState.getBoolean(KEY_MAP_IS_SHOWN, true)
        this.shouldShowMap = savedViewState.getBoolean(KEY_SHOULD_SHOW_MAP, true)

        updateMapIcon()
        if (mapShown) {
            presenter?.onPlaybackPosition(binding.timelineView.currentTimeSec)
        }
        this.streamLink = args.getString(KEY_STREAM_LINK)
        if (!isStopped) {
            startPlayback()
        }
    }

    /**
     * The last back-stack entry is the visible child. It is enabled explicitly only when it is a
     * ProgressView.
     */
    private fun refreshChildBackstack() {
        val childRouter = getChildRouter(binding.mapContainer)

        // явно включаем верхний дочерний контроллер
        if (childRouter.backstack.isNotEmpty()) {
            val controller = childRouter.backstack.last().controller
            if (controller is ProgressView) {
                controller.setEnabled(true)
            }
        }
    }

    /**
     * When the flag is absent it defaults to visible. The app bar and the footer always share the
     * same visibility.
     */
    private fun restoreAppBarVisibility(bundle: Bundle, view: View) {
        bundle.getBoolean(KEY_APP_BAR_VISIBLE, true).apply {
            if (this) {
                binding.appBar.show()
                binding.footer.show()
            } else {
                binding.appBar.hide()
                binding.footer.hide()
            }
        }
    }

    private fun bindListeners() {
        with(binding) {
            saveIcon.setOnClickListener { onOpenPlaybackClicked(it) }

            cutIcon.setOnClickListener { onCutClicked(this, it) }
            closeIcon.setOnClickListener { onCloseCutClicked(this, it) }
            pauseIcon.setOnClickListener { onStopClicked(this, it) }
            playIcon.setOnClickListener { onPlayClicked(this, it) }

            // Each step moves startTime along, so stopping and playing again, or restarting after
            // an error, continues from the last position reached.
            timelineView.setOnPlaybackStepListener {
                presenter?.onPlaybackPosition(it)
                startTime = it
            }

            // The progress spinner appears only during running playback, because the drop that
            // follows will fetch a new stream.
            timelineView.setOnStartDragListener {
                if (playbackState == PlaybackState.RUNNING) {
                    binding.progress.visibility = View.VISIBLE
                }
            }

            // The stream is requested again from the drop position only when playback was not
            // stopped. isStopped is kept by updatePlayPauseIcons.
            timelineView.setOnStopDragListener {
                startTime = it
                if (!isStopped) {
                    startPlayback()
                }
            }

            // Rewinds to the timeline's own start time, which may differ from the first segment's
            // start used by the constructors. It then stops the player, the icons and the
            // timeline.
            timelineView.setOnTimelineFinishListener {
                startTime = timelineDomain!!.startTime
                resetPlayer()
                updatePlayPauseIcons(true)
                timelineView.stop()
            }

            // On API 29 and above, a full-width rectangle over the timeline is excluded from
            // system gestures. The listener removes itself on the first layout pass, so the
            // rectangle is computed only once, from that layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                root.viewTreeObserver.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        binding.root.viewTreeObserver.removeOnGlobalLayoutListener(this)

                        // системные жесты не перехватывают перемотку по таймлайну
                        (activity?.findViewById<View>(android.R.id.content) as ViewGroup).systemGestureExclusionRects =
                            listOf(
                                Rect(
                                    0,
                                    binding.timelineView.topOnScreen(),
                                    screenWidth(),
                                    binding.timelineView.topOnScreen() + binding.timelineView.height
                                )
                            )
                    }
                })
            }
        }
    }

    /**
     * Opens the export picker with this controller as its listener, and the chosen tag arrives in
     * onTypeSelected.
     */
    private fun onOpenPlaybackClicked(view: View) {
        router.pushController(
            RouterTransaction.with(
                NotificationTypePickerSheet(
                    this, NotificationTypePickerSheet.ExportMode.MODE_PLAYBACK
                )
            )
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    /**
     * Stops playback, hides the map without touching shouldShowMap, shows the cut controls and
     * forces the portrait timeline layout while cutting.
     */
    private fun onCutClicked(b: UnitVideoBinding, view: View) {
        b.timelineView.enterCutMode()
        resetPlayer()
        updatePlayPauseIcons(true)

        cutMode = true
        setMapShown(view.context, !cutMode)
        updateControlsVisibility(cutMode)
        binding.timelineView.setLandscape(false)
    }

    /**
     * Reopens the map only if the user had not closed it, then resets the timeline layout to the
     * is_landscape resource.
     */
    private fun onCloseCutClicked(b: UnitVideoBinding, view: View) {
        b.timelineView.exitCutMode()
        b.timelineView.stop()
        cutMode = false
        if (shouldShowMap) {
            setMapShown(view.context, !cutMode)
        }
        updateControlsVisibility(cutMode)
        binding.timelineView.setLandscape(resources != null && resources!!.getBoolean(R.bool.is_landscape))
    }

    /**
     * resetPlayer sets STOPPED, so a link still arriving for this session is ignored by the check
     * in loadStream.
     */
    private fun onStopClicked(b: UnitVideoBinding, view: View) {
        resetPlayer()
        updatePlayPauseIcons(true)
        b.timelineView.stop()
    }

    /**
     * updatePlayPauseIcons clears isStopped first, which lets a later drag drop restart the
     * stream.
     */
    private fun onPlayClicked(b: UnitVideoBinding, view: View) {
        updatePlayPauseIcons(false)
        b.pauseIcon.visibility = View.VISIBLE

        startPlayback()
    }

    /**
     * The error path stops the player, the timeline and the icons together and shows the message.
     * onStart runs only once the video is prepared, so the timeline advances only with real
     * playback.
     */
    private fun startPlayback() {
        loadStream(startTime, unitId!!, channelId!!, onError = {
            resetPlayer()
            binding.timelineView.stop()
            updatePlayPauseIcons(true)
            showError(it)
        }, onStart = {
            binding.timelineView.play()
        })
    }

    /**
     * Does nothing once the view is gone. The error listener is removed before stopPlayback, which
     * detaches the retry set up in loadStream from this deliberate stop. STOPPED also makes a
     * pending link be ignored.
     */
    private fun resetPlayer() {
        if (view == null) {
            return
        }
        with(binding) {
            videoView.setOnErrorListener(null)
            videoView.setVideoURI(null)
            videoView.stopPlayback()
            progress.visibility = View.GONE
        }
        streamLink = null
        playbackState = PlaybackState.STOPPED
    }

    /**
     * In cut mode, close and save show, map and cut icons hide.
     */
    private fun updateControlsVisibility(isCutMode: Boolean) {
        // Returns early without a view, because binding would belong to a destroyed layout.
        if (view == null) {
            return
        }
        with(binding) {
            closeIcon.visibility = if (isCutMode) {
                View.VISIBLE
            } else {
                View.GONE
            }
            saveIcon.visibility = if (isCutMode) {
                View.VISIBLE
            } else {
                View.GONE
            }
            mapIcon.visibility = if (!isCutMode) {
                View.VISIBLE
            } else {
                View.GONE
            }
            cutIcon.visibility = if (isCutMode) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }

    /**
     * Returns without a view. Otherwise it marks the state LOADING, shows the spinner and stamps
     * the request with a fresh streamRequest number. The result's first branch handles a failure
     * and the second receives the link.
     */
    private fun loadStream(
        from: Long,
        unitId: Long,
        channelNumber: Int,
        onError: (String) -> Unit,
        onStart: () -> Unit
    ) {
        if (view == null) {
            return
        }
        loadingChannel = channelNumber
        playbackState = PlaybackState.LOADING
        binding.progress.visibility = View.VISIBLE
        val request = ++streamRequest
        getStreamLinkFromDevice.load(from, unitId, channelNumber).subscribe { it ->
            // An answer to a request that a later one or the view's end replaced is dropped.
            if (request != streamRequest) return@subscribe
            it.fold({
                (activity)?.also {
                    onError.invoke(it.getString(R.string.live_stream_is_not_available))
                }
                resetPlayer()
            }, { uri ->
                // ссылка, пришедшая после остановки, игнорируется
                if (playbackState != PlaybackState.STOPPED) {
                    streamLink = uri
                    binding.videoView.apply {
                        setVideoURI(Uri.parse(streamLink))
                        // Playback starts only after preparation. At that point the spinner hides,
                        // the state becomes RUNNING and onStart advances the timeline.
                        setOnPreparedListener {
                            bindPlayer(it)
                            start()
                            binding.progress.visibility = View.GONE
                            playbackState = PlaybackState.RUNNING
                            onStart.invoke()
                        }
                        // при ошибке воспроизведения игравший поток запрашивается заново, иначе ошибка
                        setOnErrorListener { mp, what, extra ->
                            val played = playbackState == PlaybackState.RUNNING
                            resetPlayer()
                            if (played) loadStream(startTime, unitId, channelNumber, onError, onStart)
                            else onError.invoke(context.getString(R.string.live_stream_is_not_available))
                            true
                        }
                    }
                }
            })
        }
    }

    /**
     * A dimmed icon marks a visible map and a white icon marks a hidden one, and the border fades
     * over 150 ms. The presenter learns the new visibility with the unit and channel ids. Without
     * a view, nothing changes, including mapShown.
     */
    private fun setMapShown(context: Context, shown: Boolean) {
        if (view == null) {
            return
        }
        with(binding) {
            if (shown) {
                mapIcon.imageTintList = ContextCompat
                    .getColorStateList(context, R.color.alpha_white_54)
                mapBorder.fadeIn(150)
            } else {
                mapIcon.imageTintList = ContextCompat
                    .getColorStateList(context, R.color.white)
                mapBorder.fadeOut(150)
            }
        }

        presenter.setMapVisible(shown, unitId!!, channelId!!)
        this.mapShown = shown
    }

    /**
     * Writes isStopped before touching the icons, so exactly one of play and pause is visible.
     */
    private fun updatePlayPauseIcons(
        isStopped: Boolean
    ) {
        this.isStopped = isStopped
        with(binding) {
            playIcon.visibility = if (isStopped) {
                View.VISIBLE
            } else {
                View.GONE
            }
            pauseIcon.visibility = if (isStopped) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }

    private fun provideComponent(): UnitVideoComponent {
        return appComponent.videoComponent.unitVideoComponent()
    }

    /**
     * Ignores updates without a location. The first unit is kept, and later updates only copy
     * their location into it. A selected marker is then added and the map centres on it.
     */
    override fun showUnit(unit: UnitModel) {
        unit.location ?: return

        if (this.unit == null) {
            this.unit = unit
        } else {
            this.unit!!.location = unit.location
        }

        mapController?.also {

            it.createMarker(this.unit!!, true)?.apply {
                setSelected(true)

                mapController?.addMarker(this)
                mapController?.centerOn(this, true)
            }
        }
    }

    /**
     * Turns off the map controls and zoom, clears the padding and keeps gestures on. With a view
     * present it sends the current position if the map is shown, then loads the unit, whose result
     * comes back through showUnit.
     */
    override fun onMapReady() {
        mapController?.also {
            it.setControlsEnabled(false)
            it.setZoomEnabled(false)
            it.setMapPadding(0, 0, 0, 0)
            it.setGesturesEnabled(true)
        }

        detached = true
        if (view == null) {
            return
        }
        if (mapShown) {
            val timeSec = binding.timelineView.currentTimeSec
            presenter?.onPlaybackPosition(timeSec)
        }
        presenter.loadUnit(unitId!!)
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        // A stream link still on its way is not put into the destroyed player.
        streamRequest++
    }

    /**
     * Map and app bar flags go into the view-state bundle. Playback, cut mode and position go into
     * args, where both the Bundle constructor and onRestoreViewState read them.
     */
    override fun onSaveViewState(view: View, outState: Bundle) {
        super.onSaveViewState(view, outState)

        outState.putBoolean(KEY_MAP_IS_SHOWN, mapShown)
        outState.putBoolean(KEY_SHOULD_SHOW_MAP, shouldShowMap)
        outState.putBoolean(KEY_APP_BAR_VISIBLE, binding.appBar.visibility == View.VISIBLE)

        args.putBoolean(KEY_IS_STOPPED, playbackState == PlaybackState.STOPPED)
        args.putBoolean(KEY_IS_CUT_MODE, cutMode)
        args.putLong(KEY_TIME_TO_START, startTime)
        args.putLong(
            KEY_TIME_TO_START,
            binding.timelineView.currentTimeSec
        )
    }

    /**
     * Before leaving, it locks the orientation, lets the decor fit system windows again and shows
     * the system bars. view!! requires the view to exist at that point, and super then decides
     * whether back was handled.
     */
    override fun handleBack(): Boolean {
        activity?.let {
            it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
            activity?.window?.let { window ->
                WindowCompat.setDecorFitsSystemWindows(window, true)
                WindowInsetsControllerCompat(window, view!!).show(WindowInsetsCompat.Type.systemBars())
            }
        }
        return super.handleBack()
    }

    enum class PlaybackState {
        RUNNING,
        STOPPED,
        LOADING
    }

    /**
     * Keys shared between args and the view-state bundle. The same key must be used for writing
     * and reading, or the value comes back as the type's default.
     */
    companion object {
        private const val KEY_CAMERA_NAME = "KEY_CAMERA_NAME"
        private const val KEY_TIMELINE = "KEY_TIMELINE"
        private const val KEY_UNIT_ID = "KEY_UNIT_ID"
        private const val KEY_CHANNEL_ID = "KEY_CHANNEL_ID"
        private const val KEY_STREAM_LINK = "KEY_STREAM_LINK"
        private const val KEY_IS_STOPPED = "KEY_IS_STOPPED"
        private const val KEY_IS_CUT_MODE = "KEY_IS_CUT_MODE"
        private const val KEY_APP_BAR_VISIBLE = "KEY_APP_BAR_VISIBLE"
        private const val KEY_MAP_IS_SHOWN = "KEY_MAP_IS_SHOWN"
        private const val KEY_SHOULD_SHOW_MAP = "KEY_SHOULD_SHOW_MAP"
        private const val KEY_TIME_TO_START = "KEY_TIME_TO_START"
    }
}
