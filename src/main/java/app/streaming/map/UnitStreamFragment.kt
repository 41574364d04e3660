/*
 * Plays one unit's camera channel full screen, live from a link or from the recording when no link
 * is given, with a small draggable map that follows the unit. Link, ids, the map flag and the
 * stopped flag are kept both in fields and in the args bundle, so the args constructor and
 * onRestoreViewState rebuild the same state. onCreateView starts playback and wires the play,
 * pause, tap and toolbar handlers. layoutMapViews places the map overlay, adds drag and
 * full-screen handlers and, after 300 ms, attaches a child map controller whose ready callback
 * loads the unit's marker. Controls fade out 3.5 s after playback starts, a tap or a drag ends.
 */
package app.streaming.map

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import app.common.BaseViewStateFragment
import app.databinding.StreamingBinding
import app.map.BaseMapController
import app.map.MapReadyListener
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_client.R
import ui.ViewUtils
import fenbefen.UnitModel

/**
 * Acts as the stream view for its presenter, as the child map's ready listener and as the result
 * listener of the cameras dialog.
 */
class UnitStreamFragment : BaseViewStateFragment<UnitStreamView, UnitStreamPresenter, FileUriStateHolder>, UnitStreamView, MapReadyListener,
    UnitStreamsSettingsDialog.UnitStreamsSettingsListener {

    private lateinit var binding: StreamingBinding
    private var mapController: BaseMapController? = null

    /**
     * Set to true in onMapReady.
     */
    private var wasStopped = false
    private var controlsLocked = false
    /**
     * True from ACTION_DOWN until the finger lifts or the gesture is cancelled; while it is true
     * the auto-hide runnable leaves the controls alone, so the map is not moved under the finger.
     */
    private var isDragging = false
    /**
     * Distance from the map's position to the finger's raw coordinates at ACTION_DOWN; adding it
     * to later raw coordinates moves the map without a jump to the finger.
     */
    private var dragOffsetX = 0f
    private var dragOffsetY = 0f
    private var dragState = 0

    /**
     * The first model that has a location is kept here, and later updates only copy their location
     * into it.
     */
    private var unitModel: UnitModel? = null
    private var cameraName: String? = ""
    private var channelId: Int? = 0
    private var unitId: Long? = 0L;
    private var streamLink: String? = ""
    private var showMap: Boolean = true
    private var isStopped: Boolean = false
    /**
     * Tracks whether the app bar and footer are meant to be shown; drag bounds, snap targets and
     * the map's starting y depend on it.
     */
    private var controlsVisible: Boolean = true

    /**
     * Each value goes into both a field and args, so the args constructor can rebuild the
     * fragment; the listener must be a Controller, or the cast throws ClassCastException.
     */
    constructor(
            streamLink: String?,
            unitId: Long,
            channelId: Int,
            cameraName: String,
            showMap: Boolean,
            listener: StreamStateListener
    ) : super() {
        targetController = listener as Controller
        this.streamLink = streamLink
        args.putString("KEY_STREAM_LINK", streamLink)
        this.cameraName = cameraName
        args.putString("KEY_CAMERA_NAME", cameraName)
        this.unitId = unitId
        args.putLong("KEY_UNIT_ID", unitId)
        this.channelId = channelId
        args.putInt("KEY_CHANNEL_ID", channelId)
        this.showMap = showMap
        args.putBoolean("KEY_SHOW_MAP", showMap)
    }

    /**
     * Missing keys come back as Bundle defaults: null strings, 0 for the ids and false for the
     * flags, so isStopped is false until onSaveViewState has stored KEY_IS_STOPPED.
     */
    constructor(args: Bundle) : super(args) {
        cameraName = args.getString("KEY_CAMERA_NAME")
        streamLink = args.getString("KEY_STREAM_LINK")
        unitId = args.getLong("KEY_UNIT_ID")
        channelId = args.getInt("KEY_CHANNEL_ID")
        showMap = args.getBoolean("KEY_SHOW_MAP")
        isStopped = args.getBoolean("KEY_IS_STOPPED")
    }

    override fun createPresenter() = appComponent.videoComponent.unitStreamPresenter()

    /** The cameras dialog's result is stored as the unit's streams settings. */
    override fun onSettingsChanged(unitId: Long, unitStreamsSettings: UnitStreamsSettings) =
        presenter.saveSettings(unitId, unitStreamsSettings)

    /**
     * All auto-hide posts go through this one handler, so the tap listener's removeCallbacks
     * cancels any pending hide; the delayed map posts use their own handlers and are not cancelled
     * by it.
     */
    private var handler = Handler(Looper.getMainLooper())
    private val hideControlsRunnable = Runnable {
        hideControlsIfVisible()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup,
            savedInstanceState: Bundle?
    ): View {
        // startStream runs before the click listeners are set, and it only needs the binding.
        binding = StreamingBinding.inflate(inflater, container, false)
        // Playback starts unless isStopped is set. isStopped holds the value restored from
        // KEY_IS_STOPPED, or the value set by setPlayState.
        if (!isStopped) {
            startStream()
        }
        setupPlayListener()
        setupPauseListener()
        setupMapToggle()
        setupToolbar()

        return binding.root
    }

    /**
     * Turns off zoom and gestures and clears padding, then asks the presenter for the unit, whose
     * model comes back through onUnitModelChanged.
     */
    override fun onMapReady() {
        mapController?.apply {
            setZoomEnabled(false);
            setGesturesEnabled(false);
            setMapPadding(0, 0, 0, 0);
            setMapVisible(true);
        }

        wasStopped = true
        presenter.loadUnitOnMap(unitId!!)
    }

    /**
     * Animates the map and its touch overlay together over 300 ms, linearly, so the overlay stays
     * on top of the map.
     */
    private fun animateMapPosition(view: View, targetX: Float, targetY: Float, bottomChange: Int) {

        // bottomChange is applied only while controls are shown; with a 100 px footer and a 16 px
        // margin, a bottom snap with bottomMax 1000 ends at 1000 - 116 = 884.
        val footerShift = if (controlsVisible) bottomChange.toFloat() else 0f

        AnimatorSet().apply {
            playTogether(
                    ObjectAnimator.ofFloat(binding.mapContainer, "translationX", binding.mapContainer.x, targetX),
                    ObjectAnimator.ofFloat(binding.mapContainer, "translationY", binding.mapContainer.y, targetY + footerShift),
                    ObjectAnimator.ofFloat(binding.mapContainerClicker, "translationX", binding.mapContainerClicker.x, targetX),
                    ObjectAnimator.ofFloat(binding.mapContainerClicker, "translationY", binding.mapContainerClicker.y, targetY + footerShift)
            )
            interpolator = LinearInterpolator()
            duration = 300L
        }.start()
    }

    /**
     * Runs as the error callback of both live and archive playback: it stops the view, shows the
     * play icon, which sets isStopped, and then shows the message.
     */
    private fun showErrorMessage(error: String) {
        binding.fullScreenStreamView.stop();
        this.setPlayState(true)
        showMessage(error)
    }

    override fun createViewState(): FileUriStateHolder {
        return FileUriStateHolder()
    }

    override fun getVideoMapPresenter(): UnitVideoMapPresenter {
        return presenter.videoMapPresenter()
    }

    override fun relayoutMap() {
        view?.let { layoutMapViews(it) }
    }

    /**
     * The stream view's current link is written back to args, where onRestoreViewState reads it
     * before it restarts playback.
     */
    override fun onDetach(view: View) {
        super.onDetach(view)
        args.putString("KEY_STREAM_LINK", binding.fullScreenStreamView.streamLink)
    }

    /**
     * layoutMapViews calls updateMapBorder before showMap is read from the saved state, so the
     * second updateMapBorder call applies the restored value.
     */
    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)

        layoutMapViews(view)

        showMap = savedViewState.getBoolean("KEY_SHOW_MAP", true)
        isStopped = args.getBoolean("KEY_IS_STOPPED")
        restoreControls(savedViewState, view)
        updateMapBorder(view)
        this.streamLink = args.getString("KEY_STREAM_LINK")
        if (!isStopped) startStream()
    }

    /**
     * The stopped flag goes into args rather than outState, so the args constructor also sees it;
     * controls visibility is taken from the app bar's actual visibility.
     */
    override fun onSaveViewState(view: View, outState: Bundle) {
        super.onSaveViewState(view, outState)
        outState.putBoolean("KEY_SHOW_MAP", showMap)
        args.putBoolean("KEY_IS_STOPPED", !binding.fullScreenStreamView.isStreaming())
        outState.putBoolean("KEY_CONTROLS_VISIBLE", binding.appBar.visibility == View.VISIBLE)
    }

    /**
     * Updates without a location are dropped.
     */
    override fun onUnitModelChanged(unitModelSource: UnitModel) {
        if (unitModelSource.location == null) return
        if (this.unitModel == null) {
            this.unitModel = unitModelSource
        } else {
            this.unitModel!!.location = unitModelSource.location
        }
        // A marker is created and added on every update; when createMarker returns null nothing is
        // added, otherwise it is shown, selected and centered with animation.
        mapController?.let { mapController ->
            mapController.createMarker(this.unitModel!!, true)?.also { mapController.addMarker(it) }
                    ?.let { marker ->
                        marker.isVisible = true
                        mapController.selectMarker(marker)
                        mapController.centerOn(marker, true)
                    }
        }
    }

    /**
     * Fades out both bars and moves the map to the nearer vertical edge, because the footer gap it
     * kept is no longer needed.
     */
    private fun hideControls() {
        if (view == null) return
        controlsVisible = false
        ViewUtils.fadeOut(binding.appBar, 300L)
        ViewUtils.fadeOut(binding.footer, 300L)
        // Проверяем текущую позицию карты
        val layoutParams = binding.mapBorder.layoutParams as ViewGroup.MarginLayoutParams
        val currentPositionTop = binding.mapContainer.y
        // Integer division; with a 1200 px border area and no bottom margin the middle is 600.
        val middleY = (binding.mapBorder.measuredHeight - layoutParams.bottomMargin) / 2

        // A map at y 700 and 300 px tall has its center at 850, which is at least 600, so it goes
        // to rootHeight - 300; a map centered above 600 goes to y 0.
        if (currentPositionTop + binding.mapContainer.height / 2 >= middleY) {
            // нижняя часть
            binding.mapContainer.animate()
                    .y(binding.root.height.toFloat() - binding.mapContainer.height)
                    .setDuration(300).start()
            binding.mapContainerClicker.animate()
                    .y(binding.root.height.toFloat() - binding.mapContainer.height)
                    .setDuration(300).start()
        } else {
            // верхняя часть
            binding.mapContainer.animate()
                    .y(0f)
                    .setDuration(300).start()
            binding.mapContainerClicker.animate()
                    .y(0f)
                    .setDuration(300).start()
        }
    }

    /**
     * Called by the auto-hide runnable; it does nothing without a view, while controls are locked,
     * during a drag or when the bar is already hidden.
     */
    private fun hideControlsIfVisible() {
        if (view == null || controlsLocked) return
        if (binding.appBar.visibility == View.VISIBLE && !isDragging) hideControls()
    }

    /**
     * Only acts when the map is off: it turns the toggle icon white and hides the border. When
     * showMap is true it leaves the border as it is.
     */
    private fun updateMapBorder(view: View) {
        if (!showMap) {
            binding.fullScreenToggle.imageTintList = ContextCompat.getColorStateList(activity!!,
                    R.color.white)
            ViewUtils.hide(binding.mapBorder)
        }
    }

    /**
     * Sizes and places the map overlay, then adds its handlers.
     */
    private fun layoutMapViews(view: View) {
        updateMapBorder(view)

        val displayMetrics = Resources.getSystem().displayMetrics
        val orientation = resources!!.configuration.orientation
        val mapWidthPx: Int

        // The map is a third of the screen's width in landscape and a third of its height in
        // portrait; a 1080 x 2340 portrait screen gives 780 px.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mapWidthPx = displayMetrics.widthPixels / 3
        } else {
            mapWidthPx = displayMetrics.heightPixels / 3
        }

        for (mapView in listOf(binding.mapContainer, binding.mapContainerClicker)) {
            // x is the screen width minus MARGIN converted twice by dpToPx, minus the map width;
            // if MARGIN converts to 21 px, that is 1080 - 42 - 780 = 258.
            mapView.x = displayMetrics.widthPixels.toFloat() - ViewUtils.dpToPx(MARGIN.toFloat()) - ViewUtils.dpToPx(MARGIN.toFloat()) - mapWidthPx
            // With controls shown the map starts one footer height down, otherwise at the top.
            mapView.y = if (controlsVisible) ViewUtils.getDimenPx(activity!!, R.dimen.footer_size).toFloat() else 0f
            // Both views are given the overlay's params object, so they share the width just set.
            val params = binding.mapContainerClicker.layoutParams
            params.width = mapWidthPx
            mapView.layoutParams = params
            mapView.setClipToOutline(true)
        }

        setupDrag(view)
        setupFullScreenButtons(view)

        // Небольшая отсрочка перед созданием карты
        Handler(Looper.getMainLooper()).postDelayed({
            createMapController(binding.mapContainer)
        }, 300)
    }

    /**
     * Hosts the map in a child router rooted at a tagged BaseMapController, and registers this
     * fragment to receive onMapReady.
     */
    private fun createMapController(container: ViewGroup) {
        ViewUtils.show(container)

        // With popsLastView false, the child router keeps its root controller on back.
        val router = getChildRouter(container).setPopsLastView(false)
        router.setRoot(RouterTransaction.with(BaseMapController(false)).tag("UnitMapController"))

        val controller = router.getControllerWithTag("UnitMapController") as BaseMapController
        controller.apply {
            setSingleUnitMode(true)
            setMapTapListener(null)
            setMarkerTapListener(null)
            setMapReadyListener(this@UnitStreamFragment)
        }

        mapController = controller

        // onMapReady turns gestures off and this post turns them on after 300 ms, so the final
        // state depends on which runs later.
        Handler(Looper.getMainLooper()).postDelayed({
            mapController?.apply {
                setGesturesEnabled(true)
            }
        }, 300)
    }

    /**
     * When unitId is null the menu click returns false and is not consumed; otherwise it opens the
     * settings dialog with the presenter's current settings and this fragment as the listener.
     */
    private fun setupToolbar() {
        binding.toolbar.apply {
            title = cameraName
            // The stream's cameras dialog: which cameras and whether the map are shown.
            menu.add(R.string.cameras).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS).setOnMenuItemClickListener {
                val id = unitId ?: return@setOnMenuItemClickListener false
                (activity as MainActivity).showController(UnitStreamsSettingsDialog(id, presenter.streamsSettings(id), this@UnitStreamFragment), true)
                true
            }
        }
        // Keeps the app bar drawn above the stream and the map overlay.
        binding.appBar.bringToFront()
        binding.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
    }

    /**
     * Controls default to shown when the saved state has no value.
     */
    private fun restoreControls(bundle: Bundle, view: View) {
        controlsVisible = bundle.getBoolean("KEY_CONTROLS_VISIBLE", true)
        if (controlsVisible) {
            ViewUtils.show(binding.appBar)
            ViewUtils.show(binding.footer)
        } else {
            ViewUtils.hide(binding.appBar)
            ViewUtils.hide(binding.footer)
        }
    }

    /**
     * The presenter is told first, then the local flag follows it.
     */
    private fun notifyStreamState(showMap: Boolean) {
        presenter.onStreamStateChanged(showMap, unitId!!, channelId!!)
        this.showMap = showMap
    }

    /**
     * A tap on the video cancels any pending hide, then toggles the controls; only showing them
     * schedules a new hide after 3500 ms.
     */
    private fun setupMapToggle() {
        binding.fullScreenStreamView.setOnClickListener {
            handler.removeCallbacks(hideControlsRunnable)
            if (controlsLocked) return@setOnClickListener
            if (binding.appBar.visibility == View.VISIBLE) {
                hideControls()
            } else {
                showControls()
                // Автоматическое скрытие через 3.5 сек
                handler.postDelayed(hideControlsRunnable, 3500)
            }
        }
    }

    /**
     * The exit button always hides the map; the toggle shows or hides it based on the border's
     * current visibility.
     */
    private fun setupFullScreenButtons(view: View) {
        binding.exitFullScreen.setOnClickListener { v -> setFullScreenMode(v.context, false) }

        binding.fullScreenToggle.setOnClickListener {
            // карта показана — скрываем, иначе показываем
            if (binding.mapBorder.visibility == View.VISIBLE)
                setFullScreenMode(it.context, false)
            else
                setFullScreenMode(it.context, true)
        }
    }

    /**
     * перетаскивание карты
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupDrag(view: View) {
        // Returns true for every event, so the overlay consumes all touches. Bounds are computed
        // again on each event from the border's current layout.
        binding.mapContainerClicker.setOnTouchListener { v, event ->
            val layoutParams = binding.mapBorder.layoutParams as ViewGroup.MarginLayoutParams
            // границы для перетаскивания
            val topMax = binding.mapBorder.y - layoutParams.topMargin
            // Lowest y at which the map still fits: the border's bottom edge less its bottom
            // margin and the map's own height.
            val bottomMax =
                    binding.mapBorder.y + binding.mapBorder.measuredHeight - layoutParams.bottomMargin - v.measuredHeight;
            val rightMax = binding.mapBorder.width - v.width.toFloat()
            val footerHeight = binding.footer.height;

            // события перетаскивания
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    dragOffsetX = v.x - event.rawX
                    dragOffsetY = v.y - event.rawY
                    dragState = 0
                    isDragging = true
                }

                // A gesture the system cancels ends like a lift, so the drag does not stay on.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Picks the nearer corner from the map's center; with an 1080 px border and no
                    // end margin the split is at 540, so x 600 with width 300 (center 750) counts
                    // as right.
                    val isMapOnRight = v.x + (v.width / 2) >= (binding.mapBorder.width - layoutParams.marginEnd) / 2
                    val isMapOnBottom = v.y + (v.height / 2) >= (binding.mapBorder.measuredHeight - layoutParams.bottomMargin) / 2

                    when {
                        // Bottom corners get a negative footer-plus-margin shift and top corners a
                        // positive one, so with controls shown the map snaps clear of the footer.
                        isMapOnRight && isMapOnBottom -> animateMapPosition(view, rightMax, bottomMax, -footerHeight - ViewUtils.dpToPx(MARGIN.toFloat()))
                        isMapOnRight && !isMapOnBottom -> animateMapPosition(view, rightMax, topMax, footerHeight + ViewUtils.dpToPx(MARGIN.toFloat()))
                        !isMapOnRight && isMapOnBottom -> animateMapPosition(view, 0f, bottomMax, -footerHeight - ViewUtils.dpToPx(MARGIN.toFloat()))
                        !isMapOnRight && !isMapOnBottom -> animateMapPosition(view, 0f, topMax, footerHeight + ViewUtils.dpToPx(MARGIN.toFloat()))
                    }
                    isDragging = false
                    // запуск отсчёта перед скрытием
                    handler.postDelayed(hideControlsRunnable, 3500)
                }

                MotionEvent.ACTION_MOVE -> {
                    // границы перетаскивания с учётом футера
                    val footerOffset = if (controlsVisible) (footerHeight + ViewUtils.dpToPx(MARGIN.toFloat())).toFloat() else 0f
                    var newY = event.rawY + dragOffsetY
                    var newX = event.rawX + dragOffsetX
                    if (newY < topMax + footerOffset) {
                        newY = topMax + footerOffset
                    } else if (newY > bottomMax - footerOffset) {
                        newY = bottomMax - footerOffset
                    }
                    if (newX < 0f) {
                        newX = 0f
                    } else if (newX > rightMax) {
                        newX = rightMax
                    }
                    // The map and the overlay get the same translation, so the touch area stays
                    // over the map.
                    for (item in listOf(binding.mapContainer, v)) {
                        item.translationY = newY
                        item.translationX = newX
                    }
                }
            }
            true
        }
    }

    /**
     * Pausing stops the view and shows the play icon, which marks the stream as stopped.
     */
    private fun setupPauseListener() {
        binding.pauseIcon.setOnClickListener { v ->
            binding.fullScreenStreamView.stop()
            this.setPlayState(true)
        }
    }

    /**
     * Resumes the way startStream starts playback but does not schedule an auto-hide; the archive
     * error callback repeats showErrorMessage's steps.
     */
    private fun setupPlayListener() {
        binding.playIcon.setOnClickListener { v ->
            this.setPlayState(false)
            ViewUtils.show(binding.pauseIcon)
            var streamView = this@UnitStreamFragment.binding.fullScreenStreamView
            var unitId = this@UnitStreamFragment.unitId!!
            // A live link plays live again; without one the recording plays, as in startStream.
            if (!streamLink.isNullOrBlank()) startLiveStream()
            else streamView.playArchive(unitId, this@UnitStreamFragment.channelId!!) { error ->
                streamView.stop()
                this@UnitStreamFragment.setPlayState(true)

                showMessage(error)
            }
        }
    }

    /**
     * Fades in both bars and moves the map back to the nearer edge, one footer height plus margin
     * inside it, so it does not cover the footer.
     */
    private fun showControls() {
        if (view == null) return
        controlsVisible = true
        ViewUtils.fadeIn(binding.appBar, 300L)
        ViewUtils.fadeIn(binding.footer, 300L)

        // Проверяем текущую позицию карты
        val layoutParams = binding.mapBorder.layoutParams as ViewGroup.MarginLayoutParams
        val currentPositionTop = binding.mapContainer.y
        val middleY = (binding.mapBorder.measuredHeight - layoutParams.bottomMargin) / 2

        // For a bottom map in a 2000 px root with a 100 px footer, a 300 px map and 16 px of
        // margin, the target y is 2000 - 100 - 300 - 16 = 1584.
        if (currentPositionTop + binding.mapContainer.height / 2 >= middleY) {
            // нижняя часть
            binding.mapContainer.animate()
                    .y(binding.root.height.toFloat() - binding.footer.height - binding.mapContainer.height - ViewUtils.dpToPx(MARGIN.toFloat()))
                    .setDuration(300).start()
            binding.mapContainerClicker.animate()
                    .y(binding.root.height.toFloat() - binding.footer.height - binding.mapContainer.height - ViewUtils.dpToPx(MARGIN.toFloat()))
                    .setDuration(300).start()
        } else {
            // верхняя часть
            binding.mapContainer.animate()
                    .y(binding.footer.height.toFloat() + ViewUtils.dpToPx(MARGIN.toFloat()))
                    .setDuration(300).start()
            binding.mapContainerClicker.animate()
                    .y(binding.footer.height.toFloat() + ViewUtils.dpToPx(MARGIN.toFloat()))
                    .setDuration(300).start()
        }
    }

    private fun scheduleHideControls() {
        handler.postDelayed(hideControlsRunnable, 3500)
    }

    /**
     * Shows the pause icon and clears isStopped, queues an auto-hide, then plays the recording
     * when the link is null or blank and the live stream otherwise.
     */
    private fun startStream() {
        setPlayState(false)
        scheduleHideControls()
        if (streamLink.isNullOrBlank())
            startArchiveStream()
        else
            startLiveStream()
    }

    private fun startLiveStream() {
        // The non-null assertion holds because its callers only call this with a non-blank link.
        binding.fullScreenStreamView.startLive(streamLink!!, unitId, channelId) { error -> showErrorMessage(error) }
    }

    /**
     * Both ids are asserted non-null; the constructors always assign them.
     */
    private fun startArchiveStream() {
        binding.fullScreenStreamView.playArchive(unitId!!, channelId!!
        ) { error -> showErrorMessage(error) }
    }

    /**
     * Applies the lock that matches the resource's landscape flag, then lets the activity follow
     * the device sensor.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        if (resources?.getBoolean(R.bool.is_landscape) == true) {
            ViewUtils.setLandscapeLock(this)
        } else {
            ViewUtils.setPortraitLock(this)
        }

        activity?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR)
    }

    /**
     * Reports isStopped and the channel to the target controller, hides the video, turns sensor
     * rotation off and resets the system UI before normal back handling.
     */
    override fun handleBack(): Boolean {
        channelId?.let { id ->
            (targetController as? StreamStateListener)?.onStreamState(isStopped, id)
        }
        if (view != null)
            binding.fullScreenStreamView.visibility = View.GONE
        activity?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR)
        ViewUtils.resetSystemUi(this)
        return super.handleBack()
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun setFullScreenMode(context: Context, show: Boolean) {
        if (view == null) return
        if (show) {
            binding.fullScreenToggle.imageTintList = ContextCompat.getColorStateList(context, R.color.alpha_white_54)
            ViewUtils.fadeIn(binding.mapBorder, 150)
        } else {
            binding.fullScreenToggle.imageTintList = ContextCompat.getColorStateList(context, R.color.white)
            ViewUtils.fadeOut(binding.mapBorder, 150)
        }
        notifyStreamState(show)
    }

    /**
     * isPlay true shows the play icon, so isStopped is true while playback is stopped, after a
     * pause or an error, and false while the pause icon is shown.
     */
    private fun setPlayState(isPlay: Boolean) {
        if (isPlay) {
            ViewUtils.hide(binding.pauseIcon)
            ViewUtils.show(binding.playIcon)
        } else {
            ViewUtils.show(binding.pauseIcon)
            ViewUtils.hide(binding.playIcon)
        }
        this.isStopped = isPlay
    }

    /**
     * handleBack calls it with the fragment's isStopped value and its channel id.
     */
    interface StreamStateListener {
        fun onStreamState(isPlay: Boolean, channelId: Int)
    }

    companion object {
        /**
         * In dp; every use converts it with ViewUtils.dpToPx.
         */
        const val MARGIN: Int = 8
    }
}
