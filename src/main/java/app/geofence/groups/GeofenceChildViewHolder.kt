/*
 * Binds one geofence row: its name, a hidden-on-map icon and a highlight for the adapter's
 * selected position. Row clicks and popup menu choices go to the adapter's listener.
 */
package app.geofence.groups

import android.widget.PopupMenu
import com.jalberix.wialon_client.R
import databinding.GeofenceItemBinding
import expandable.ChildViewHolder
import fenbefen.GeoFence
import ui.ViewUtils

/** Row for one geofence of an expanded group: a click selects it, the menu button offers its actions. */
class GeofenceChildViewHolder(private val groupsAdapter: GeofenceGroupsAdapter,
                              private val itemBinding: GeofenceItemBinding) :
        ChildViewHolder<GeoFence>(itemBinding.root) {
    /**
     * Set on every bind. The listeners created once in init read it at click time, so a recycled
     * holder acts on the geofence bound last.
     */
    lateinit var item: GeoFence

    init {
        itemBinding.root.setOnClickListener {
            // A null listener means the click is ignored; the position passed is the holder's
            // current adapter position.
            groupsAdapter.listener?.onGeoFenceClicked(item, bindingAdapterPosition)
        }
        itemBinding.menuButton.setOnClickListener { showPopupMenu() }
    }

    override fun bind(child: GeoFence, position: Int) {
        item = child
        itemBinding.nameTextView.text = child.name
        // The icon marks a geofence hidden on the map, so it shows when isVisible is false.
        ViewUtils.setVisible(!child.isVisible, itemBinding.invisibleImageView)
        val background = if (position == groupsAdapter.selectedPosition) R.color.background_row_active else R.color.background_row
        itemBinding.root.setBackgroundColor(ViewUtils.getColor(itemBinding.root.context, background))
    }

    private fun showPopupMenu() {
        val popup = PopupMenu(itemBinding.root.context, itemBinding.menuButton)
        popup.inflate(R.menu.geofence_menu)
        // Show description is offered only for a non-empty description; the edit and delete items
        // depend on the adapter's canEdit.
        popup.menu.findItem(R.id.itemShowDescription).isVisible = !item.description.isNullOrEmpty()
        popup.menu.findItem(R.id.itemMakeVisibility).setTitle(if (item.isVisible) R.string.hide_on_map else R.string.show_on_map)
        popup.menu.findItem(R.id.itemEditGeofence).isVisible = groupsAdapter.canEdit
        popup.menu.findItem(R.id.itemEditDescription).isVisible = groupsAdapter.canEdit
        popup.menu.findItem(R.id.itemDelete).isVisible = groupsAdapter.canEdit
        popup.setOnMenuItemClickListener { menuItem ->
            val listener = groupsAdapter.listener
            when (menuItem.itemId) {
                R.id.itemShowDescription -> listener?.onGeoFenceShowDescriptionClicked(item)
                R.id.itemDetails -> listener?.onGeoFenceDetailsClicked(item)
                R.id.itemMakeVisibility -> listener?.onGeoFenceVisibilityClicked(item)
                R.id.itemEditGeofence -> listener?.onGeoFenceEditClicked(item)
                R.id.itemEditDescription -> listener?.onGeoFenceEditDescriptionClicked(item)
                R.id.itemDelete -> listener?.onGeoFenceDeleteClicked(item)
            }
            // Every item counts as handled, even an id not matched above.
            true
        }
        popup.show()
    }
}
