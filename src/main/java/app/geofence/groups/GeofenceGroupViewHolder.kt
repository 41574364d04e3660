/*
 * Binds one geofence group row in an expandable list and turns its clicks into adapter and
 * listener calls. bind stores the group and shows its name and geofence count. The arrow and the
 * hidden-group icon appear only when the group has geofences. A row click moves the adapter's
 * shared selectedPosition and reports the group, and the menu button opens a popup built from the
 * adapter's expandedStates and canEdit. bind must run before any click or menu use, because both
 * read the lateinit item.
 */
package app.geofence.groups

import android.view.MenuItem
import android.view.View
import com.jalberix.wialon_client.R
import databinding.GeofenceGroupItemBinding
import dialogs.GroupPopupMenu
import expandable.ExpandableViewHolder
import ui.ViewUtils
import fenbefen.GeoFence

class GeofenceGroupViewHolder(private val groupsAdapter: GeofenceGroupsAdapter,
                              private val itemBinding: GeofenceGroupItemBinding) :
        ExpandableViewHolder<GeofenceGroupModel, GeoFence>(itemBinding.root) {
    /**
     * Set on every bind; reading it before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var item: GeofenceGroupModel
    /**
     * Ids copied from the bound group; their emptiness decides whether the row can show expand
     * controls.
     */
    private var geofenceIds: List<Long> = ArrayList()
    /**
     * Expanded rows tint the arrow and the name with the primary colour, and collapsed rows use
     * the default text colour.
     */
    override fun updateArrowState(expanded: Boolean, animate: Boolean) {
        val context = itemView.context
        if (expanded) {
            itemBinding.arrowImageView.setImageResource(R.drawable.arrow_expanded_color_primary)
            itemBinding.nameTextView.setTextColor(ViewUtils.getColor(context, R.color.colorPrimary))
        } else {
            itemBinding.arrowImageView.setImageResource(R.drawable.arrow_collapsed)
            itemBinding.nameTextView.setTextColor(ViewUtils.getColor(context, R.color.text_default))
        }
    }

    override fun bind(parent: GeofenceGroupModel, position: Int) {
        item = parent
        geofenceIds = parent.geofenceIds
        itemBinding.nameTextView.text = parent.name
        itemBinding.geofencesTextView.text = view.context.getString(R.string.geofences) + ": " + ViewUtils.formatCount(parent.geofenceIds.size)
        ViewUtils.hide(itemBinding.unitIconImageView)
        // A group without geofences hides both icons and is drawn collapsed, whatever isExpanded
        // says.
        if (geofenceIds.isNotEmpty()) {
            ViewUtils.show(itemBinding.arrowImageView)
            if (item.visible) {
                ViewUtils.hide(itemBinding.invisibleImageView)
            } else {
                ViewUtils.show(itemBinding.invisibleImageView)
            }
            updateArrowState(isExpanded)
        } else {
            ViewUtils.hide(itemBinding.arrowImageView)
            ViewUtils.hide(itemBinding.invisibleImageView)
            updateArrowState(false)
        }
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        // Both the old and the new positions are notified so that both rows rebind. For example,
        // with row 3 selected, a click on row 5 redraws rows 3 and 5.
        if (groupsAdapter.selectedPosition != adapterPosition) {
            groupsAdapter.notifyItemChanged(groupsAdapter.selectedPosition)
            groupsAdapter.selectedPosition = adapterPosition
            groupsAdapter.notifyItemChanged(groupsAdapter.selectedPosition)
        }
        val listener = groupsAdapter.listener
        // Nothing is reported when no listener is set.
        listener?.onGroupClicked(item, groupsAdapter.selectedPosition)
    }

    companion object {
        private fun showPopupMenu(holder: GeofenceGroupViewHolder, view: View) {
            val description = holder.item.description
            // A null or empty description both count as having none, which controls the
            // description menu entry.
            val hasDescription = !(description == null || description.isEmpty())
            val hasGeofences = !holder.item.geoFences.isEmpty()
            val isVisible = holder.item.visible
            // The expanded state comes from the adapter map keyed by the group id. A missing key counts
            // as collapsed.
            val isExpanded = holder.groupsAdapter.expandedStates[holder.item.id] ?: false
            // The popup's choice is routed back through handleMenuItem with this holder.
            GroupPopupMenu.show(holder.view, hasDescription, hasGeofences, isVisible, isExpanded, holder.groupsAdapter.canEdit) { menuItem: MenuItem -> handleMenuItem(holder, menuItem) }
        }

        /**
         * Maps each menu id to its listener callback. It returns true for every id, unknown ones
         * included, so every click counts as handled.
         */
        private fun handleMenuItem(holder: GeofenceGroupViewHolder, menuItem: MenuItem): Boolean {
            when (menuItem.itemId) {
                R.id.itemEditGeofence -> {
                    holder.groupsAdapter.listener?.onEditGeofenceClicked(holder.item)
                }
                R.id.itemDelete -> {
                    holder.groupsAdapter.listener?.onDeleteClicked(holder.item)
                }
                R.id.itemShowDescription -> {
                    holder.groupsAdapter.listener?.onShowDescriptionClicked(holder.item)
                }
                R.id.itemMakeVisibility -> {
                    holder.groupsAdapter.listener?.onMakeVisibilityClicked(holder.item)
                }
                R.id.itemCreateNotification -> {
                    holder.groupsAdapter.listener?.onCreateNotificationClicked(holder.item)
                }
                else -> {
                }
            }
            return true
        }
    }

    init {
        // Registered once per holder; the popup reads holder.item at click time, so it reflects
        // the latest bind.
        itemBinding.menuButton.setOnClickListener { view: View -> showPopupMenu(this, view) }
    }
}
