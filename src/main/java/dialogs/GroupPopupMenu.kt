/*
 * Builds and shows the geofence group row's popup menu. Each entry's visibility comes from the
 * flags passed in, and every tap is passed to onClick.
 */
package dialogs

import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import com.jalberix.wialon_client.R

/** The geofence group row's menu: entries the group allows, each handed to [onClick]. */
object GroupPopupMenu {
    fun show(anchor: View, hasDescription: Boolean, hasUnits: Boolean, isVisible: Boolean,
             @Suppress("UNUSED_PARAMETER") isExpanded: Boolean, canEdit: Boolean, onClick: (MenuItem) -> Boolean) {
        val popup = PopupMenu(anchor.context, anchor)
        popup.inflate(R.menu.geofence_group_menu)
        popup.menu.findItem(R.id.itemShowDescription).isVisible = hasDescription
        // Both the visibility toggle and notification creation appear only when hasUnits is true.
        popup.menu.findItem(R.id.itemMakeVisibility).isVisible = hasUnits
        // The title names the action, so a currently visible group offers "hide on map" and a
        // hidden one offers "show on map".
        popup.menu.findItem(R.id.itemMakeVisibility).setTitle(if (isVisible) R.string.hide_on_map else R.string.show_on_map)
        popup.menu.findItem(R.id.itemCreateNotification).isVisible = hasUnits
        // Editing and deleting show only when canEdit is true.
        popup.menu.findItem(R.id.itemEditGeofence).isVisible = canEdit
        popup.menu.findItem(R.id.itemDelete).isVisible = canEdit
        // The listener returns onClick's result, which tells PopupMenu whether the tap was
        // handled.
        popup.setOnMenuItemClickListener { onClick(it) }
        popup.show()
    }
}
