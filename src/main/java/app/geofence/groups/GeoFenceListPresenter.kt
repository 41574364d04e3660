/*
 * Drives the geofence group list. It reads groups and geofences from the repository, joins them
 * into GeofenceGroupModel items and pushes them to the view. Deletes, visibility changes, editor
 * saves and detail lookups go through change, which runs the repository call, reports a failure
 * through the view and then always reloads, so the list reflects the repository afterwards. Map
 * visibility lives in the shared hiddenGeoFenceIds set, which load reads to mark each geofence.
 * The interactive flag decides on each load whether editing is enabled or locked.
 */
package app.geofence.groups

import android.app.Activity
import android.content.Context
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.repository.AnalyticsRepository
import app.repository.GeoFenceRepository
import app.repository.NotificationRepository
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.NotificationTemplate
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_client.R
import fenbefen.GeoFence
import mapmodel.MapCameraPosition
import mvp.BasePresenter

/**
 * The geofence groups list's presenter: loads the groups with
 * their geofences from the repository, changes them there and reloads. [hiddenGeoFenceIds] are
 * the geofences the map does not show. While not interactive, editing is locked.
 */
class GeoFenceListPresenter(
    private val repository: GeoFenceRepository,
    private val notifications: NotificationRepository,
    private val analytics: AnalyticsRepository,
    private val hiddenGeoFenceIds: MutableSet<Long>,
) : BasePresenter<GeoFenceListView>() {

    /**
     * Reapplied by every load, so a reload never undoes a lock set through setInteractive.
     */
    private var interactive = true

    fun onViewReady() = load()

    private fun load() {
        // Null entries from the repository are dropped before the join.
        val groups = repository.getGeoFencesGroups().filterNotNull()
        val geoFences = repository.getGeoFences().filterNotNull()
        // A geofence joins a group only when its resourceId matches the group's and its id is in
        // group.geoFenceIds. For example, id 5 listed by a group of resource 1 but stored under
        // resource 2 is left out, and a geofence in no group does not appear at all.
        val items = groups.map { group ->
            GeofenceGroupModel(group.geoFencesGroupId, group.resourceId, group.name, group.description,
                geoFences.filter { it.resourceId == group.resourceId && it.id in group.geoFenceIds }
                    .map { GeoFence(it.id, it.name, it.resourceId, type = it.type, description = it.description, isVisible = it.id !in hiddenGeoFenceIds) })
        }
        withView { view ->
            if (interactive) view.enableEditing() else view.lockEditing()
            // associate keeps the last value per key, so with two groups on one resource the later
            // group's canEdit decides for both.
            view.setResourcesWithAccess(groups.associate { it.resourceId to it.canEdit })
            view.onGeoFencesLoaded(items)
            // This runs after onGeoFencesLoaded and only when there are no groups at all; groups
            // without geofences still count as items.
            if (items.isEmpty()) view.onGeoFencesEmpty()
        }
    }

    /**
     * Runs block and catches any Exception, showing onError (the update error by default) instead
     * of rethrowing. load follows in both cases, so the view shows the repository's current state,
     * even after a partial change.
     */
    private fun change(onError: (GeoFenceListView) -> Unit = { it.showUpdateError() }, block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            withView(onError)
        }
        load()
    }

    fun deleteGeoFence(geoFence: GeoFence) = change { repository.deleteGeoFence(geoFence.resourceId, geoFence.id) }

    fun deleteGeoFenceGroup(group: GeofenceGroupModel) = change { repository.removeGeoFencesGroup(group.resourceId, group.id) }

    /** Shows or hides [geoFence]; [allVisible] shows every geofence instead. */
    fun setVisibility(geoFence: GeoFence, allVisible: Boolean, visible: Boolean) = change({ it.showVisibilityError() }) {
        // The lookup runs before the set is touched. If it throws, the when below is skipped and
        // the visibility error shows.
        repository.getGeoFenceDetails(geoFence.resourceId, geoFence.id, false)
        when {
            // allVisible wins over visible: every hidden id is dropped, whatever geoFence is.
            allVisible -> hiddenGeoFenceIds.clear()
            visible -> hiddenGeoFenceIds.remove(geoFence.id)
            else -> hiddenGeoFenceIds.add(geoFence.id)
        }
    }

    /** A fully visible group is hidden, otherwise shown; [allVisible] shows every geofence instead. */
    fun makeGroupVisible(group: GeofenceGroupModel, allVisible: Boolean) = change({ it.showVisibilityError() }) {
        when {
            allVisible -> hiddenGeoFenceIds.clear()
            // group.visible is true only when all its geofences are visible (and for a group with
            // none), so a partly hidden group is shown fully, not hidden.
            group.visible -> hiddenGeoFenceIds.addAll(group.geofenceIds)
            else -> hiddenGeoFenceIds.removeAll(group.geofenceIds.toSet())
        }
    }

    /** A hidden geofence that gets selected is shown again. */
    fun updateGeoFence(geoFence: GeoFence) {
        // remove returns true only if the id was hidden, so the list reloads only when something
        // changed.
        if (hiddenGeoFenceIds.remove(geoFence.id)) load()
    }

    fun showDetails(controller: Controller, geoFence: GeoFence, interactive: Boolean) = change {
        val details = repository.getGeoFenceDetails(geoFence.resourceId, geoFence.id, true)
        // The edit right shown is narrowed: details.canEdit counts only when the screen is
        // interactive.
        withView { it.showGeoFenceDetails(details.copy(canEdit = interactive && details.canEdit)) }
    }

    /** Shows the name and description of a group ([isGroup]) or a geofence. */
    fun updateGeoFenceFields(name: String, description: String, resourceId: Long, id: Long, canEdit: Boolean, isGroup: Boolean) = change {
        // Nothing is saved here. For a group the details are built from the arguments; for a
        // geofence the stored details get the new name and description. In both cases the result
        // is only shown.
        val details = if (isGroup) GeoFenceDetails(id, resourceId, name, description)
            else repository.getGeoFenceDetails(resourceId, id, false).copy(name = name, description = description)
        withView { it.showGeoFenceDetails(details.copy(canEdit = canEdit)) }
    }

    /**
     * Always edits the name, and skips the interactive check that the Controller overload makes.
     */
    fun editGeoFence(activity: Activity, geoFence: GeoFence) = openGeoFenceEditor(activity, geoFence, false)

    /** Edits the geofence's [description], or else its name. */
    fun openGeoFenceEditor(controller: Controller, geoFence: GeoFence, interactive: Boolean, description: Boolean) {
        val activity = controller.activity
        // Does nothing when the controller has no activity or the screen is not interactive.
        if (interactive && activity != null) openGeoFenceEditor(activity, geoFence, description)
    }

    private fun openGeoFenceEditor(context: Context, geoFence: GeoFence, description: Boolean) {
        val title = if (description) R.string.edit_description else R.string.geofence_name
        // The field starts with the current description (an empty string when it is null) or with
        // the name.
        showEditor(context, title, if (description) geoFence.description.orEmpty() else geoFence.name) { text ->
            change {
                // Details are fetched again at save time and only the edited field is replaced, so
                // the other fields are written back as the repository holds them.
                val details = repository.getGeoFenceDetails(geoFence.resourceId, geoFence.id, false)
                repository.updateGeoFence(if (description) details.copy(description = text) else details.copy(name = text))
            }
        }
    }

    fun openGroupEditor(controller: Controller, group: GeofenceGroupModel, interactive: Boolean) {
        // Both guards return silently, so no dialog shows while the controller is detached or the
        // screen is locked.
        val activity = controller.activity ?: return
        if (!interactive) return
        showEditor(activity, R.string.geofence_name, group.name) { text ->
            change { repository.updateGeoFencesGroup(repository.getGeoFencesGroup(group.resourceId, group.id).copy(name = text)) }
        }
    }

    private fun showEditor(context: Context, title: Int, value: String, save: (String) -> Unit) {
        val field = EditText(context).apply { setText(value) }
        // Cancel has no listener and only closes the dialog. Save receives the trimmed text, which
        // can be empty.
        AlertDialog.Builder(context)
            .setTitle(title)
            .setView(field)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.save) { _, _ -> save(field.text.toString().trim()) }
            .show()
    }

    /** Adds an enabled notification template watching the group's geofences. */
    fun showCreateNotification(activity: Activity, group: GeofenceGroupModel) {
        // The new id is one more than the largest existing one, ignoring null templates and ids.
        // For example, ids 3 and 7 give 8, and no templates give 1.
        val id = (notifications.templates.mapNotNull { it?.id }.maxOrNull() ?: 0) + 1
        // After the template is added, the confirmation toast follows only when activity is a
        // MainActivity.
        notifications.addTemplate(NotificationTemplate(id, activity.getString(R.string.geofence_notification_name, group.name), true))
        (activity as? MainActivity)?.showToast(activity.getString(R.string.notification_created))
    }

    fun setInteractive(interactive: Boolean) {
        // Stored first so the next load keeps the same state; the view is also updated right away.
        this.interactive = interactive
        withView { if (interactive) it.enableEditing() else it.lockEditing() }
    }

    /** The list does not follow the map's camera. */
    fun onCameraChanged(controller: Controller, interactive: Boolean, position: MapCameraPosition?) {}

    fun onSearchStarted() = analytics.logEvent(AnalyticsEvent("geofence_search"))

    /**
     * The geofence's type goes into the event's "type" parameter as a string.
     */
    fun onGeoFenceSelected(geoFence: GeoFence) = analytics.logEvent(AnalyticsEvent("geofence_select", "type", geoFence.type.toString()))
}
