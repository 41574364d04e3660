/*
 * Runs one unit's screen: a map hosted in a child router, and a sliding sheet below it with a
 * Compose header and a tabbed pager. Presenter callbacks bring data in: unit lists become map
 * markers, unit models fill the header panel, and unit events become extra markers. Map callbacks
 * for ready, marker tap, gesture, toggle and dismiss come back through the listener interfaces.
 * Shared flags (mapReady, isMapVisible, isMapAnimating, shouldCenterOnEntry, suppressNextCamera)
 * decide when the camera may recenter. The unit id and name are mirrored into args so the Bundle
 * constructor and onActiveChanged see the current unit.
 */
package app.unit

import com.bluelinelabs.conductor.changehandler.VerticalChangeHandler
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.viewpager.widget.ViewPager
import app.common.BaseMvpView
import app.common.BaseViewStateFragment
import app.map.BaseMapController
import app.map.MarkerTapListener
import app.map.ClusterUnitsFragment
import app.map.DismissListener
import app.map.CameraGestureListener
import app.map.MapReadyListener
import app.map.TrackingListener
import clustering.MarkerList
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.support.views.SlidingUpLayoutWithHeader
import com.jalberix.wialon_client.R
import commands.UnitCommandRequest
import core.NaturalOrderComparator
import databinding.UnitBinding
import dialogs.ToolbarMenu
import mapmodel.EventMarker
import mapmodel.MapMarker
import search.SearchHost
import theme.AppTheme
import ui.ViewUtils
import unitinfo.UnitInfoState
import unitinfo.UnitViewModel
import fenbefen.UnitListItem
import fenbefen.UnitModel
import widgets.UnitInfoPanel
import java.util.Locale

/**
 * Takes listener roles for the map child, the cluster list and search, so all their callbacks land
 * in this controller.
 */
class UnitController : BaseViewStateFragment<UnitView, UnitPresenter, UnitFragmentModel>,
    UnitView,
    MapReadyListener,
    MarkerTapListener,
    CameraGestureListener,
    DismissListener, TrackingListener, ClusterUnitsFragment.UnitSelectionListener,
    SearchHost.Listener {
    /**
     * Writes each value into args as well, so a controller rebuilt through the Bundle constructor
     * starts on the same unit.
     */
    constructor(unitId: Long, unitName: String?, initialUnit: UnitModel?) {
        this.unitId = unitId
        this.unitName = unitName
        this.initialUnit = initialUnit
        args.putLong(ARG_ID, this.unitId)
        args.putString(ARG_NAME, this.unitName)
        args.putParcelable(ARG_UNIT, this.initialUnit)
    }

    /**
     * Reads the three keys written above; an absent id comes back as 0 from Bundle.getLong.
     */
    constructor(args: Bundle) : this(
        args.getLong(ARG_ID),
        args.getString(ARG_NAME),
        args.getParcelable<UnitModel>(ARG_UNIT)
    )

    private var unitId: Long = 0
    private var unitName: String? = null
    private var initialUnit: UnitModel? = null
    /**
     * Comes from the presenter in onCreateView; while it is null, updateUnitView sets no Compose
     * content.
     */
    private var unitViewModel: UnitViewModel? = null
    /**
     * Built once and kept across view re-creation thanks to the null check in onCreateView.
     */
    private var pagerAdapter: UnitPagerAdapter? = null
    /**
     * Null until setUnitModel runs. updateToolbarMenu does nothing while it is null, and
     * onUnitsLoaded uses null to choose showMarkers over updateMarkers.
     */
    private var unitModel: UnitModel? = null
    /**
     * Taken from the matching unit in the last loaded list; it controls which toolbar menu items
     * are shown.
     */
    private var supportsCommands = false
    private var supportsReport = false
    private lateinit var unitMapController: BaseMapController
    private lateinit var binding: UnitBinding
    /**
     * Set by onMapReady; onUnitsLoaded draws no markers until it is true.
     */
    private var mapReady = false
    /**
     * Marker of the current unit from the last onUnitsLoaded, and the target of every recentering.
     */
    private var selectedMarker: MapMarker? = null
    /**
     * Event marker added by onUnitEvent. It is removed on the next event, the next unit load, or
     * onLeave.
     */
    private var pendingMarker: EventMarker? = null
    /**
     * Marker for the removed event passed to onUnitChanged; only removeQueuedMarker clears it.
     */
    private var queuedMarker: EventMarker? = null
    /**
     * Set by a camera gesture while tab 1 is shown. It stops the layout listener from reselecting
     * event markers, and is cleared by events and by selecting tab 0.
     */
    private var suppressNextCamera = false
    private var lastEvent: UnitEvent? = null
    /**
     * Set by onResumeRefresh and consumed by the next onSwitchTab, which then reactivates the
     * screen.
     */
    private var pendingTabRefresh = false
    var currentTab = 0
    /**
     * True from onCameraGesture until a header tap or onDismiss; while true, onUnitsLoaded and tab
     * 0 selection do not recenter.
     */
    private var isMapAnimating = false
    /**
     * Pages are told only when the map becomes visible, not when it is hidden.
     */
    var isMapVisible = true
        set(value) {
            field = value
            if (value) {
                pagerAdapter?.registeredFragments()?.forEach { (_, v) -> v.onMapShown() }
            }
        }
    /**
     * Passed as the second argument of centerOn. It is true for the first centering after entry, a
     * unit switch or a header tap, and each centering path clears it after one use.
     */
    private var shouldCenterOnEntry = true
    /**
     * Lets focusOnMarkers run only on the first load that has no selected marker.
     */
    private var firstDataLoad = true
    /**
     * Mirrors onToggle; onDismiss resets the camera only when it is true.
     */
    private var isMapDragging = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = UnitBinding.inflate(inflater, container, false)
        unitViewModel = presenter.unitViewModel()
        // Keeps the existing adapter when the view is recreated, so registered pages and their
        // state survive.
        if (pagerAdapter == null) {
            pagerAdapter = UnitPagerAdapter(this)
            pagerAdapter?.setOffscreenLimit(2)
        }
        binding.toolbar.inflateMenu(R.menu.unit_tabbar_info_menu)
        setupPager()
        binding.toolbar.title = unitName
        binding.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        binding.toolbar.setOnMenuItemClickListener {
            viewPresenter.onMenuClicked()
            return@setOnMenuItemClickListener true
        }

        // Hosts the map in a child router. setPopsLastView(false) keeps its only controller from
        // being popped. The root is created once and looked up by tag afterwards, so both tag
        // strings must match.
        val childRouter = getChildRouter(binding.childContainer)
        childRouter.setPopsLastView(false)
        if (!childRouter.hasRootController()) {
            childRouter.setRoot(RouterTransaction.with(BaseMapController(false)).tag("UnitMapController"))
        }
        unitMapController = childRouter.getControllerWithTag("UnitMapController") as BaseMapController
        childRouter.rebindIfNeeded()

        // Listeners are set on every view creation, after the controller is fetched, because the
        // map controller may be a restored instance.
        unitMapController.setMapReadyListener(this)
        unitMapController.setMarkerTapListener(this)
        unitMapController.setCameraGestureListener(this)
        unitMapController.setDismissListener(this)
        unitMapController.setTrackingListener(this)
        binding.slidingLayout.setHeaderView(binding.composeView)
        // Acts only when the container's bounds really change. The bottom map padding equals the
        // new height: with top 400 and bottom 1000 it becomes 600.
        binding.mapContainer.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (oldLeft != left || oldRight != right || oldTop != top || oldBottom != bottom) {
                unitMapController.setMapPadding(0, 0, 0, bottom - top)
                updateButtonTints(binding.slidingLayout.state)
                if (isMapVisible) {
                    selectedMarker?.let {
                        unitMapController.centerOn(it, shouldCenterOnEntry)
                        if (shouldCenterOnEntry) shouldCenterOnEntry = false
                    }
                } else if (!(currentTab == 1 && suppressNextCamera)) {
                    showQueuedMarker()
                }
            }
        }
        binding.composeView.setOnClickListener {
            tryResetSheetState()
            // Forced to true so this tap centers like an entry, then cleared by the block below.
            shouldCenterOnEntry = true
            if (isMapVisible) {
                selectedMarker?.let {
                    unitMapController.centerOn(it, shouldCenterOnEntry)
                    if (shouldCenterOnEntry) shouldCenterOnEntry = false
                }
            } else {
                // When an event had hidden the unit, tapping the header shows the map again and
                // reactivates the pages and presenter.
                isMapVisible = true
                onActiveChanged(true)
            }
            // A header tap ends the animating state set by onCameraGesture. It stops panning, recenters
            // and reports "card" as the source.
            if (isMapAnimating) {
                isMapAnimating = false
                unitMapController.setPanEnabled(false)
                refreshSelectedMarker()
                viewPresenter.onSheetCollapsed("card")
            }
        }

        // Steps the sheet one enum ordinal down and stops at 0; the up button steps up and stops
        // at ordinal 2.
        binding.downButton.setOnClickListener {
            val prev = binding.slidingLayout.state.ordinal - 1
            if (prev >= 0) {
                binding.slidingLayout.state = SlidingUpLayoutWithHeader.PanelState.values()[prev]
            }
        }
        binding.upButton.setOnClickListener {
            val next = binding.slidingLayout.state.ordinal + 1
            if (next <= 2) {
                binding.slidingLayout.state = SlidingUpLayoutWithHeader.PanelState.values()[next]
            }
        }

        return binding.root
    }

    /**
     * Rebuilds the menu only once a unit model is known. Reports are offered only when canGoBack
     * is false, and the location items only when the unit has a location.
     */
    override fun updateToolbarMenu(canGoBack: Boolean) {
        unitModel?.let { unit ->
            viewPresenter.onToolbarShown()
            ToolbarMenu.setupMenu(binding.toolbar, supportsCommands,
                supportsReport && !canGoBack,
                unit.location != null
            ) { item ->
                if (item.itemId == R.id.itemEditUnit) unitModel?.let { viewPresenter.onEditUnit(it) }
                // Sends a command request with a one-element id array through the activity, then
                // deactivates this screen.
                if (item.itemId == R.id.itemSendCommand) {
                    (activity as? MainActivity)?.processCommand(UnitCommandRequest(longArrayOf(unitId)))
                    onActiveChanged(false)
                }
                if (item.itemId == R.id.copyCoordinates) {
                    // Locale.US keeps the dot as the decimal separator; lat 52.5 and lng 13.4 give
                    // "52.5000000, 13.4000000".
                    val coords = String.format(Locale.US, "%.7f, %.7f", unitModel?.location?.lat, unitModel?.location?.lng)
                    viewPresenter.onCopyCoordinates(coords)
                }
                if (item.itemId == R.id.itemShareLocation)
                    viewPresenter.onShareLocation(longArrayOf(unitId))
                if (item.itemId == R.id.itemNavigationApps)
                    viewPresenter.onNavigationApps(unitModel?.location?.lat, unitModel?.location?.lng)
                if (item.itemId == R.id.itemMakeReport) {
                    viewPresenter.onMakeReport(listOf(unitId, null))
                }
                return@setupMenu true
            }
        }
    }

    /**
     * Ignored when there is no view. Padding comes from the current container height.
     */
    override fun onMapReady() {
        if (view == null) return
        binding.mapContainer.height.let { unitMapController.setMapPadding(0, 0, 0, it) }
        unitMapController.enableMyLocation(true)
        unitMapController.enableTraffic(true)
        // Centers on the selected marker only on the first ready call; later centering happens in
        // onUnitsLoaded.
        if (!mapReady) {
            selectedMarker?.let { unitMapController.centerOn(it, true) }
        }
        unitMapController.enableUnitNames(false)
        mapReady = true
        // Set and reported only after the map is configured, so onUnitsLoaded can draw markers
        // from here on.
        viewPresenter.onMapReadyForUnit(unitId)
    }

    /**
     * Callback from the cluster list. It restores the padding that onMarkerTap enlarged; a null
     * cluster id changes nothing else.
     */
    override fun onUnitSelected(clusterId: Long?, unitName: String) {
        if (view == null) return
        unitMapController.setMapPadding(0, 0, 0, binding.mapContainer.height)
        if (clusterId != null) setUnit(clusterId, unitName)
    }

    override fun onRefresh() = viewPresenter.onRefreshRequested()

    /**
     * A MarkerList opens a sorted cluster list; a single MapMarker switches this screen to that
     * unit.
     */
    override fun onMarkerTap(data: Any?) {
        val view = view ?: return
        val res = resources ?: return
        if (data is MarkerList) {
            val cluster: ArrayList<UnitListItem> = arrayListOf()
            data.markers.forEach { cluster.add(UnitListItem(it.id, it.name, it.subtitle)) }
            val itemHeightPx = res.getDimension(R.dimen.default_list_item_height)
            // Bottom padding is the larger of the container height and the space the list needs.
            // With view 2000, minimum map 400, item 100 and 3 markers: minH 1600, 16 items fit,
            // minH drops by 13×100 to 300, and a 600 container wins.
            var minH = view.height - res.getDimension(R.dimen.min_visible_map_height).toInt()
            val visualCount = minH / itemHeightPx
            if (visualCount > data.markers.size) minH -= ((visualCount - data.markers.size) * itemHeightPx).toInt()
            val mapHeight = binding.mapContainer.height
            val padding = if (mapHeight > minH) mapHeight else minH
            unitMapController.setMapPadding(0, 0, 0, padding)
            unitMapController.centerOn(data.markers[0], false)
            // Natural order puts "Unit 2" before "Unit 10".
            val sorted = cluster.sortedWith { u1, u2 -> NaturalOrderComparator().compare(u1.name, u2.name) }
            val clusterConfig = RouterTransaction.with(ClusterUnitsFragment(sorted.toTypedArray(), this))
                .pushChangeHandler(VerticalChangeHandler(false))
                .popChangeHandler(VerticalChangeHandler(true))
            // Pushed on this controller's own router, not on the map's child router, with vertical
            // slides in and out.
            router.pushController(clusterConfig)
        } else if (data is MapMarker) {
            setUnit(data.id, data.name)
        }
    }

    /**
     * The presenter is asked for the unit even while an event hides the map. The early return
     * leaves the event markers in place.
     */
    override fun onUnitsLoaded(units: List<UnitModel>) {
        viewPresenter.onLoadUnit(unitId)
        if (!isMapVisible) return

        pendingMarker?.let {
            unitMapController.removeMarker(it)
            pendingMarker = null
        }
        removeQueuedMarker()

        // Capabilities are updated before the mapReady check, so the menu flags are right before
        // the map loads.
        units.find { it.id == unitId }?.also {
            supportsCommands = it.hasCommands
            supportsReport = it.hasReportTemplates
        }

        if (!mapReady) return
        try {
            val mapMarkers: ArrayList<MapMarker> = arrayListOf()
            units.forEach {
                val marker = unitMapController.createMarker(it, it.id == unitId)
                marker?.let { mapMarkers.add(it) }
            }
            mapMarkers.find { it.id == unitId }?.setSelected(true)
            // The first draw, while unitModel is still null, shows the markers; later loads update
            // them.
            if (unitModel == null) unitMapController.showMarkers(mapMarkers)
            else unitMapController.updateMarkers(mapMarkers)

            selectedMarker = mapMarkers.find { it.id == unitId }
            selectedMarker?.also {
                // No recentering while onCameraGesture's animating state is active.
                if (!isMapAnimating) {
                    unitMapController.centerOn(it, shouldCenterOnEntry)
                    if (shouldCenterOnEntry) {
                        shouldCenterOnEntry = false
                    }
                }
            } ?: run {
                if (units.size > 1 && firstDataLoad && mapReady) {
                    firstDataLoad = false
                    unitMapController.focusOnMarkers(mapMarkers)
                } else {
                    if (units.size == 1) unitMapController.fitCamera()
                }
            }
        } catch (e: Exception) {
            viewPresenter.onError(e.message)
        }
    }

    override fun showLocationOnMap(lat: Double, lng: Double) {
        ViewUtils.openLocation(activity as? MainActivity, lat, lng, 0)
    }

    /**
     * Panning follows the drag state reported by the map.
     */
    override fun onToggle(isDragging: Boolean) {
        isMapDragging = isDragging
        unitMapController.setPanEnabled(isDragging)
    }

    /**
     * Starts the animating state that blocks automatic recentering; on tab 1 it also blocks
     * reselection of event markers.
     */
    override fun onCameraGesture() {
        isMapAnimating = true
        unitMapController.setPanEnabled(true)
        if (currentTab == 1 && !suppressNextCamera) suppressNextCamera = true
    }

    /**
     * Forwards the state to the top child controller when it is a BaseMvpView. The pages and
     * presenter are then switched, using the id from args, which setUnit keeps current.
     */
    override fun onActiveChanged(isActive: Boolean) {
        if (view != null) {
            val backstack = getChildRouter(binding.childContainer).backstack
            if (backstack.isNotEmpty()) {
                val topController = backstack.last().controller
                if (topController is BaseMvpView) {
                    topController.onActiveChanged(isActive)
                }
            }
        }
        if (activity != null) {
            if (isActive) {
                pagerAdapter?.setActive(currentTab)
                viewPresenter.onActivated(args.getLong(ARG_ID))
            } else {
                pagerAdapter?.setInactive()
                viewPresenter.onDeactivated()
            }
        }
    }

    /**
     * Shows the new event first, because onUnitEvent clears queuedMarker. The removed event's
     * marker is only stored afterwards, so it survives. Events with type -2 or lower get no
     * marker.
     */
    override fun onUnitChanged(removedEvent: UnitEvent?, newEvent: UnitEvent?) {
        suppressNextCamera = false
        val hadCallback = tryResetSheetState()
        removeQueuedMarker()
        if (newEvent != null) onUnitEvent(newEvent)
        if (removedEvent != null && removedEvent.type > -2) {
            val marker = unitMapController.createEventMarker(removedEvent)
            queuedMarker = marker
            if (marker != null) {
                unitMapController.addMarker(marker)
                // Selection waits 500 ms when the sheet was just moved down from fully open, and 1
                // ms otherwise.
                Handler().postDelayed({ unitMapController.selectMarker(marker) },
                    if (hadCallback) 500L else 1L
                )
            }
        }
    }

    /**
     * Hides the unit view by setting isMapVisible false, which notifies no page. It replaces any
     * earlier event marker and uses the same selection delay as onUnitChanged.
     */
    override fun onUnitEvent(event: UnitEvent) {
        suppressNextCamera = false
        val hadCallback = tryResetSheetState()
        lastEvent = event
        isMapVisible = false
        pendingMarker?.also {
            unitMapController.removeMarker(it)
            pendingMarker = null
        }
        removeQueuedMarker()
        if (event.type > -2) {
            val marker = unitMapController.createEventMarker(event)
            pendingMarker = marker
            marker?.let {
                unitMapController.addMarker(it)
                Handler().postDelayed({ unitMapController.selectMarker(it) }, if (hadCallback) 500L else 1L)
            }
        }
    }

    /**
     * Saves the tab and sheet ordinal only while a view exists; the pending marker is removed
     * either way.
     */
    override fun onLeave(): Boolean {
        if (view != null) {
            viewPresenter.saveTabState(currentTab, binding.slidingLayout.state.ordinal)
        }
        pendingMarker?.also {
            unitMapController.removeMarker(it)
            pendingMarker = null
        }
        return super.onLeave()
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        // Here and not in onCreateView: updateUnitView needs the view, which is set only after it.
        initialUnit?.let { updateUnitView(binding.composeView, it) }
        // The presenter is told about the unit only after the panel is filled from initialUnit.
        viewPresenter.onUnitOpened(unitId)
        viewPresenter.onViewAttached()
    }

    /**
     * sheetState is an index into PanelState.values(). The sheet is restored in a posted runnable,
     * so it runs after the current pass on the UI thread.
     */
    override fun onSwitchTab(tabIndex: Int, sheetState: Int) {
        if (view == null) return
        binding.viewPager.currentItem = tabIndex
        view?.post {
            binding.slidingLayout.setInitialState(SlidingUpLayoutWithHeader.PanelState.values()[sheetState])
            updateButtonTints(binding.slidingLayout.state)
        }
        if (pendingTabRefresh) {
            onActiveChanged(true)
            pendingTabRefresh = false
        }
    }

    /**
     * Only sets the flag here; the reactivation happens in the next onSwitchTab.
     */
    override fun onResumeRefresh(sheetState: Boolean) {
        viewPresenter.onRefreshRequested()
        pendingTabRefresh = true
    }

    /**
     * Ignored when there is no view; otherwise the model is kept for the menu and marker logic and
     * the header is redrawn.
     */
    override fun setUnitModel(unitModel: UnitModel) {
        if (view == null) return
        this.unitModel = unitModel
        updateUnitView(binding.composeView, unitModel)
    }

    /**
     * args must be updated before onActiveChanged, which reads the id from there. Every registered
     * page is switched to the new unit.
     */
    private fun setUnit(id: Long, name: String) {
        args.putLong(ARG_ID, id)
        args.putString(ARG_NAME, name)
        shouldCenterOnEntry = true
        unitId = id
        unitName = name
        binding.toolbar.title = unitName
        viewPresenter.onUnitOpened(id)
        pagerAdapter?.registeredFragments()?.forEach { (_, v) -> v.setUnit(id, name) }
        onActiveChanged(true)
    }

    /**
     * Ends both drag and animation states. The camera is reset only after a drag, then the
     * selected marker is recentered and the presenter gets "button".
     */
    override fun onDismiss() {
        if (isMapDragging) {
            unitMapController.resetCamera()
        }
        isMapAnimating = false
        isMapDragging = false
        refreshSelectedMarker()
        unitMapController.setPanEnabled(false)
        viewPresenter.onSheetCollapsed("button")
    }

    override fun createPresenter(): UnitPresenter = appComponent.unitComponent.unitPresenter()

    override fun createViewState(): UnitFragmentModel = UnitFragmentModel()

    /**
     * Opens the sheet only when tab 0 is shown and the sheet is Closed, and posts the change so it
     * runs after the current pass.
     */
    fun openPanelIfClosed() {
        if (view == null) return
        if (binding.viewPager.currentItem == 0 &&
            binding.slidingLayout.state == SlidingUpLayoutWithHeader.PanelState.Closed
        ) {
            binding.root.post {
                binding.slidingLayout.setInitialState(SlidingUpLayoutWithHeader.PanelState.Opened)
                updateButtonTints(binding.slidingLayout.state)
            }
        }
    }

    /**
     * A queued marker from onUnitChanged wins over the pending event marker.
     */
    private fun showQueuedMarker() {
        val queued = queuedMarker
        if (queued != null) {
            unitMapController.selectMarker(queued)
        } else {
            pendingMarker?.also { unitMapController.selectMarker(it) }
        }
    }

    /**
     * Always centers with the entry flag set, and only once the map is ready and a marker is
     * selected.
     */
    private fun refreshSelectedMarker() {
        if (mapReady && selectedMarker != null) {
            unitMapController.centerOn(selectedMarker!!, true)
        }
    }

    /**
     * The down icon is greyed when Closed and the up icon when FullyOpened. A null state leaves
     * both tints as they are.
     */
    private fun updateButtonTints(state: SlidingUpLayoutWithHeader.PanelState?) {
        val ctx = binding.root.context
        when (state) {
            SlidingUpLayoutWithHeader.PanelState.Closed -> {
                setTopIconTint(ViewUtils.getColor(ctx, R.color.icon_disabled))
                setBottomIconTint(ViewUtils.getColor(ctx, R.color.icon_default))
            }
            SlidingUpLayoutWithHeader.PanelState.Opened -> {
                setTopIconTint(ViewUtils.getColor(ctx, R.color.icon_default))
                setBottomIconTint(ViewUtils.getColor(ctx, R.color.icon_default))
            }
            SlidingUpLayoutWithHeader.PanelState.FullyOpened -> {
                setTopIconTint(ViewUtils.getColor(ctx, R.color.icon_default))
                setBottomIconTint(ViewUtils.getColor(ctx, R.color.icon_disabled))
            }
            else -> {
                // No state, ignore
            }
        }
    }

    private fun setupPager() {
        binding.viewPager.adapter = pagerAdapter
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}

            // Selecting tab 0 tells page 1 it is shown and clears the gesture suppression. The tab
            // is saved with sheet ordinal 1 on every selection.
            override fun onPageSelected(position: Int) {
                currentTab = position
                if (currentTab == 0) {
                    pagerAdapter?.registeredFragments()?.get(1)?.onTabShown()
                    suppressNextCamera = false
                }
                viewPresenter.saveTabState(position, 1)
                pagerAdapter?.setActive(position)
                if (position == 0 && !isMapAnimating) refreshSelectedMarker()
                binding.viewPager.adapter?.notifyDataSetChanged()
                // Returning to tab 0 while an event hides the unit brings the map back and
                // reactivates.
                if (position == 0 && !isMapVisible) {
                    isMapVisible = true
                    onActiveChanged(true)
                }
            }
        })
        binding.tabLayout.setupWithViewPager(binding.viewPager)
    }

    private fun setTopIconTint(color: Int) = binding.downButton.setColorFilter(color)
    private fun setBottomIconTint(color: Int) = binding.upButton.setColorFilter(color)

    /**
     * Returns true only when it moved the sheet from FullyOpened to Opened; callers use this to
     * choose the 500 ms selection delay.
     */
    private fun tryResetSheetState(): Boolean {
        if (view == null) return false
        if (binding.slidingLayout.state == SlidingUpLayoutWithHeader.PanelState.FullyOpened) {
            binding.slidingLayout.setInitialState(SlidingUpLayoutWithHeader.PanelState.Opened)
            return true
        }
        return false
    }

    private fun removeQueuedMarker() {
        queuedMarker?.also {
            unitMapController.removeMarker(it)
            queuedMarker = null
        }
    }

    /**
     * Clears the view model before loading and subscribing to the new unit's location, then sets
     * the Compose content. The name, args and title are updated even when the view model is null.
     */
    private fun updateUnitView(unitView: ComposeView, unit: UnitModel) {
        if (view == null) return
        unitViewModel?.let { vm ->
            vm.clear()
            vm.loadLocation(unit.id, unit.location)
            vm.subscribeLocation(unit.id, unit.location)
            unitView.setContent {
                AppTheme {
                    UnitInfoPanel(vm, UnitInfoState(unit))
                }
            }
        }
        unitName = unit.name
        args.putString(ARG_NAME, unitName)
        binding.toolbar.title = unitName
    }

    /**
     * Bundle keys shared by both constructors, setUnit and updateUnitView.
     */
    companion object {
        private const val ARG_ID = "UnitId"
        private const val ARG_NAME = "UnitName"
        private const val ARG_UNIT = "unit"
    }
}
