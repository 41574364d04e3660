/*
 * Shows geofence groups and their geofences in a RecyclerView and turns taps, scrolls and search
 * text into presenter calls or notifications to the parent fragment. The presenter sends loaded
 * data back through onGeoFencesLoaded. That method restores a saved selection when
 * pendingSelectionScroll is set, then applies any preselected geofence, and then forwards the
 * items to the parent. Selecting a geofence or a group writes the choice into the MVP state
 * object, highlights the row and scrolls it to the top, so the same selection can be restored on a
 * later load. The interactive flag and resourcesWithAccess are set from outside and passed on with
 * presenter calls.
 */
package app.geofence.groups

import ag.BaseMvpFragment
import ag.GeoFenceListListener
import ag.MapHost
import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_client.R
import app.common.FetchCallback
import app.common.MessageView
import ed.GeofenceListBinding
import geofence.GeofenceComponent
import mapmodel.MapCameraPosition
import fenbefen.GeoFence
import wi.setItems
import controller.BaseDialogFragment

/**
 * T must be both a BaseDialogFragment and a GeoFenceListListener. Most callbacks still go to
 * parentFragment, and only when it is a GeoFenceListListener.
 */
class GeoFenceListFragment<T> : BaseMvpFragment<GeoFenceListView, GeoFenceListPresenter, GeoFenceListState>, GeoFenceListView, MapHost.Callback, MessageView where T : BaseDialogFragment, T : GeoFenceListListener {

    /**
     * Hands the listener to the base class through setHostListener; the Bundle constructor passes
     * only arguments.
     */
    constructor(listener: T) : super() {
        setHostListener(listener)
    }

    constructor(args: Bundle) : super(args)

    private lateinit var binding: GeofenceListBinding
    private lateinit var itemsAdapter: GeofenceGroupsAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * Geofence to select once the list of groups has been loaded.
     */
    private var pendingGeoFence: GeoFence? = null

    /**
     * At most one of these two is non-null, because each select method sets its own field and
     * clears the other.
     */
    private var selectedGeoFenceGroup: GeofenceGroupModel? = null
    private var selectedGeoFence: GeoFence? = null
    /**
     * Set on activity attach, when scrolling is disabled, and by requestSelectionScroll; the next
     * onGeoFencesLoaded reads it and clears it.
     */
    private var pendingSelectionScroll = false
    private var scrollingEnabled = true
    /**
     * Switched by lockEditing and enableEditing and passed to the presenter for details, editors
     * and camera changes.
     */
    private var interactive = true
    private var layoutPending = true
    /**
     * Keyed by resource id. A missing key is read as false when descriptions are shown.
     */
    private var resourcesWithAccess: Map<Long, Boolean> = LinkedHashMap()

    private var fetchCallback: FetchCallback? = null
    private var deleteGeoFenceDialog: AlertDialog? = null
    private var deleteGeoFenceGroupDialog: AlertDialog? = null

    /**
     * The dialog is kept in a field so onDestroyContentView can dismiss it. activity!! throws if
     * the fragment is detached.
     */
    private fun showDeleteGeoFenceDialog(geofence: GeoFence) {
        deleteGeoFenceDialog = AlertDialog.Builder(activity!!)
            .setMessage(getString(R.string.question_delete_geofence))
            .setNegativeButton(getString(R.string.cancel)
            ) { di, which -> dismissGeoFenceDialog(di, which) }
            .setPositiveButton(
                getString(R.string.delete)
            ) { di, which -> deleteGeoFence(geofence, di, which) }
            .show()
    }

    private fun dismissGeoFenceDialog(dialog: DialogInterface, which: Int) {

    }

    /**
     * Only the presenter call is made; an AlertDialog button closes the dialog by itself.
     */
    private fun deleteGeoFence(geofence: GeoFence, dialog: DialogInterface, which: Int) {
        presenter.deleteGeoFence(geofence)
    }

    private fun showDeleteGeoFenceGroupDialog(geofenceGroup: GeofenceGroupModel) {
        deleteGeoFenceGroupDialog = AlertDialog.Builder(activity!!)
            .setMessage(getString(R.string.question_delete_group_of_geofences))
            .setNegativeButton(getString(R.string.cancel), { dialog, which -> dismissGeoFenceGroupDialog(dialog, which) })
            .setPositiveButton(getString(R.string.delete), { dialog, which -> deleteGeoFenceGroup(geofenceGroup, dialog, which) })
            .show()
    }

    private fun dismissGeoFenceGroupDialog(dialog: DialogInterface, which: Int) {

    }

    private fun deleteGeoFenceGroup(geofenceGroup: GeofenceGroupModel, dialog: DialogInterface, which: Int) {
        presenter.deleteGeoFenceGroup(geofenceGroup)
    }

    override fun preselectGeoFence(geoFence: GeoFence) {
        pendingGeoFence = geoFence
    }

    override fun openGeoFenceGroup(geofenceGroup: GeofenceGroupModel) {
        (parentFragment as? GeoFenceListListener)?.openGeoFenceGroup(geofenceGroup)
    }

    /**
     * Does nothing without a view. Disabling scrolling also marks a selection scroll as pending,
     * so the next load restores the saved selection.
     */
    override fun setScrollingEnabled(value: Boolean) {
        if (view == null) {
            return
        }

        if (!value) {
            pendingSelectionScroll = true
        }
        scrollingEnabled = value
    }

    /**
     * Only stores the callback; nothing else in this class reads it.
     */
    override fun showDialog(callback: FetchCallback) {
        fetchCallback = callback
    }

    override fun getStringById(resId: Int) = getString(resId)

    override fun onGeoFenceCountChanged(count: Int) {

    }

    /**
     * The adapter gets the items before any selection, so the positions used by
     * updateSelectedPosition refer to the new list.
     */
    override fun onGeoFencesLoaded(items: List<GeofenceGroupModel>) {
        itemsAdapter.setItems(items)

        if (pendingSelectionScroll) {
            // Restores a geofence or group selection saved in state, at its saved position; the
            // selection and position must both be non-null.
            state?.geoFence?.let {
                state?.position?.let {
                    selectGeoFence(state?.geoFence!!, state?.position!!)
                }
            }
            state?.geoFenceGroup?.let {
                state?.position?.let {
                    // Rows are matched on both id and resourceId. Each matching row is selected
                    // with the saved position, not with its own index.
                    items.forEachIndexed { _, item ->
                        if (item.id == state?.geoFenceGroup!!.id && item.resourceId == state?.geoFenceGroup!!.resourceId) {
                            selectGeoFenceGroup(item, state?.position!!)
                        } else {
                            item.geoFences.forEach { _ ->

                            }
                        }
                    }
                }
            }

            pendingSelectionScroll = false
        }
        // Group rows are compared with the pending geofence's id and resourceId, and the last
        // match wins. For example, matches at indexes 2 and 5 select position 5. The pending value
        // is cleared even when the list is empty or nothing matches.
        if (pendingGeoFence != null) {
            if (!items.isEmpty()) {
                var selectablePosition: Int = -1
                items.forEachIndexed { index, item ->
                    if (item.id == pendingGeoFence!!.id
                        && item.resourceId == pendingGeoFence!!.resourceId
                    ) {
                        selectablePosition = index
                    }
                }

                if (selectablePosition >= 0) {
                    selectGeoFence(pendingGeoFence!!, selectablePosition)
                }

            }
            pendingGeoFence = null
        }




        // The parent is told after any restored or preselected selection has already been sent to
        // it.
        val listener = parentFragment
        if (listener is GeoFenceListListener) {
            listener.onGeoFencesLoaded(items)
        }
    }

    override fun onGeoFencesEmpty() {

    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        binding = GeofenceListBinding.inflate(inflater, container, false)

        linearLayoutManager = LinearLayoutManager(binding.root.context)

        itemsAdapter = GeofenceGroupsAdapter()

        binding.recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = linearLayoutManager
            adapter = itemsAdapter
            // Every scroll state change, including settling and idle, counts as user interaction.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    onUserInteraction()
                }
            })
        }

        // Every adapter callback except onEditGeofenceClicked first calls onUserInteraction and
        // then acts.
        itemsAdapter.listener = object : GeofenceGroupsAdapter.GroupActionListener {

            override fun onGeoFenceDetailsClicked(item: GeoFence) {
                onUserInteraction()

                presenter.showDetails(this@GeoFenceListFragment, item, interactive)
            }

            override fun onGeoFenceEditClicked(item: GeoFence) {
                onUserInteraction()

                activity?.let {
                    presenter.editGeoFence(it, item)
                }
            }

            override fun onGeoFenceDeleteClicked(item: GeoFence) {
                onUserInteraction()

                showDeleteGeoFenceDialog(item)
            }

            override fun onGeoFenceVisibilityClicked(item: GeoFence) {
                onUserInteraction()

                // Passes the inverse of the current visibility, so a visible geofence is hidden
                // and a hidden one is shown.
                presenter.setVisibility(item, false, !item.isVisible)
            }

            override fun onGeoFenceShowDescriptionClicked(item: GeoFence) {
                onUserInteraction()
                // A null description becomes an empty string, and a resource not in the map counts
                // as having no access. The last argument is false here and true in the group
                // version below.
                presenter.updateGeoFenceFields(
                    item.name,
                    item.description ?: "",
                    item.resourceId,
                    item.id,
                    resourcesWithAccess[item.resourceId] ?: false,
                    false
                )
            }

            override fun onGeoFenceEditDescriptionClicked(item: GeoFence) {
                onUserInteraction()
                presenter.openGeoFenceEditor(
                    this@GeoFenceListFragment,
                    item,
                    interactive,
                    true
                )
            }

            override fun onMakeVisibilityClicked(geofenceGroup: GeofenceGroupModel) {
                onUserInteraction()

                presenter.makeGroupVisible(geofenceGroup, false)
            }

            override fun onGeoFenceClicked(item: GeoFence, position: Int) {
                onUserInteraction()
                selectGeoFence(item, position)
            }

            override fun onCreateNotificationClicked(geofenceGroup: GeofenceGroupModel) {
                onUserInteraction()
                activity?.let {
                    presenter.showCreateNotification(it, geofenceGroup)
                }
            }

            override fun onGroupClicked(groupModel: GeofenceGroupModel, position: Int) {
                onUserInteraction()

                selectGeoFenceGroup(groupModel, position)
            }

            override fun onEditGeofenceClicked(geofenceGroup: GeofenceGroupModel) {
                presenter.openGroupEditor(this@GeoFenceListFragment, geofenceGroup, interactive)
            }

            override fun onShowDescriptionClicked(geofenceGroup: GeofenceGroupModel) {
                onUserInteraction()
                presenter.updateGeoFenceFields(
                    geofenceGroup.name, geofenceGroup.description ?: "",
                    geofenceGroup.resourceId, geofenceGroup.id,
                    resourcesWithAccess[geofenceGroup.resourceId] ?: false, true
                )
            }

            override fun onDeleteClicked(geofenceGroup: GeofenceGroupModel) {
                onUserInteraction()
                showDeleteGeoFenceGroupDialog(geofenceGroup)
            }


        }

        // The listener runs on every global layout, but runPendingLayout acts only the first time.
        binding.root.viewTreeObserver.addOnGlobalLayoutListener {
            runPendingLayout()
        }

        return binding.root
    }

    // Enables scrolling once, after the first layout pass.
    private fun runPendingLayout() {
        if (layoutPending) {
            setScrollingEnabled(true)
            layoutPending = false
        }
    }

    /**
     * Dismisses any open delete dialogs before the view goes away, so they do not outlive it.
     */
    override fun onDestroyContentView(contentView: View) {
        deleteGeoFenceDialog?.dismiss()
        deleteGeoFenceGroupDialog?.dismiss()

        super.onDestroyContentView(contentView)
    }

    /**
     * Switches off editing in the adapter and marks later presenter calls as non-interactive;
     * enableEditing undoes both.
     */
    override fun lockEditing() {
        itemsAdapter.canEdit = false
        interactive = false
    }

    override fun onUnitCountNotified(geofenceGroup: GeofenceGroupModel) {

    }

    override fun enableEditing() {
        itemsAdapter.canEdit = true
        interactive = true
    }

    /**
     * The cast throws ClassCastException if the host activity is not a MainActivity.
     */
    override fun getComponent(): GeofenceComponent {
        return (activity as MainActivity).getActivityComponent().geofenceComponent
    }

    override fun createState(): GeoFenceListState {
        return GeoFenceListState()
    }


    override fun showUpdateError() {
        (activity!! as MainActivity).showErrorDialog(resources!!.getString(R.string.geofence_update_error)) { }
    }

    override fun showVisibilityError() {
        (parentFragment as? GeoFenceListListener)?.onVisibilityUpdateFailed()

        (activity!! as MainActivity).showErrorDialog(resources!!.getString(R.string.geofence_update_visibility_error)) { }
    }

    /**
     * Despite its name, this filters the list by the text. Only a one-character text reports a
     * search start: typing "a" and then "ab" triggers once, and pasting "ab" triggers nothing.
     */
    override fun showToastMessage(text: String) {
        itemsAdapter.filter.filter(text)
        if (text.length == 1) {
            presenter.onSearchStarted()
        }
    }

    /**
     * The order is fields, then parent notification, then saved state, then adapter highlight,
     * then a scroll that puts the row at the top with offset 0.
     */
    fun selectGeoFenceGroup(groupModel: GeofenceGroupModel, position: Int) {
        selectedGeoFence = null
        selectedGeoFenceGroup = groupModel

        val listener = parentFragment
        if (listener is GeoFenceListListener) {
            listener.onGroupSelected(groupModel)
        }

        state?.apply {
            this.position = position
            geoFence = null
            this.geoFenceGroup = groupModel
        }

        // Takes the adapter position as given. Restores pass the saved position, so it must still
        // refer to the same row in the current list.
        itemsAdapter.updateSelectedPosition(position)
        linearLayoutManager.scrollToPositionWithOffset(position, 0)

    }

    override fun requestSelectionScroll(scroll: Boolean) {
        pendingSelectionScroll = true
    }

    /**
     * Follows the same sequence as selectGeoFenceGroup and also reports every selection to the
     * presenter.
     */
    fun selectGeoFence(geoFence: GeoFence, position: Int) {
        selectedGeoFenceGroup = null
        selectedGeoFence = geoFence

        val listener = parentFragment
        if (listener is GeoFenceListListener) {
            listener.onGeoFenceSelected(geoFence)
        }

        state?.apply {
            this.position = position
            this.geoFence = geoFence
            this.geoFenceGroup = null
        }

        itemsAdapter.updateSelectedPosition(position)
        linearLayoutManager.scrollToPositionWithOffset(position, 0)

        // Selecting a hidden geofence also tells the parent and asks the presenter to update that
        // geofence before the general selection call.
        if (!geoFence.isVisible) {
            (parentFragment as? GeoFenceListListener)?.onHiddenGeoFenceSelected()
            presenter.updateGeoFence(geoFence)
        }

        presenter.onGeoFenceSelected(geoFence)
    }

    /**
     * Forwards the map camera change together with the current interactive flag.
     */
    override fun onCameraPositionChanged(position: MapCameraPosition?) {
        presenter.onCameraChanged(this@GeoFenceListFragment, interactive, position)
    }

    override fun onGeoFenceItemClicked(geoFence: GeoFence) {
        (parentFragment as? GeoFenceListListener)?.onGeoFenceItemClicked(geoFence)
    }

    override fun onGeoFenceChanged(geoFence: GeoFence) {

    }

    override fun setMapInteractive(interactive: Boolean) {
        presenter.setInteractive(interactive)
    }

    override fun onGeoFenceListCleared() {
        (parentFragment as? GeoFenceListListener)?.onGeoFenceListCleared()
    }

    /**
     * Replaces the map with an empty one, so every access check falls back to false; the adapter's
     * expandedStates is left as it was.
     */
    override fun clearResourcesWithAccess() {
        resourcesWithAccess = mapOf()
    }

    override fun setResourcesWithAccess(map: Map<Long, Boolean>) {
        resourcesWithAccess = map
        // The same map also drives the adapter's expandedStates.
        itemsAdapter.expandedStates = map
    }

    override fun showGeoFenceDetails(geoFence: GeoFenceDetails) {
        (parentFragment as? GeoFenceListListener)?.onGeoFenceDetails(geoFence)
    }

    override fun getSearchHint(geoFenceCount: Int): String? {
        // Returns null while detached from an activity. Otherwise geoFenceCount is inserted into the
        // format, e.g. 12 gives the search hint with 12.
        val context = activity
        if (context == null) {
            return null
        } else {
            return String.format(
                context.resources.getString(R.string.search_among_geo_fences),
                geoFenceCount
            )
        }
    }

    /**
     * Every attach marks the saved selection for restoring on the next load.
     */
    override fun onAttachActivity(activity: Activity) {
        super.onAttachActivity(activity)
        pendingSelectionScroll = true
    }

    override fun onViewReady(contentView: View) {
        super.onViewReady(contentView)

        // The presenter is told only after the base class has finished preparing the view.
        presenter.onViewReady()
    }
}
