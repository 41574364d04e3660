/*
 * Supplies an expandable RecyclerView of geofence groups as parents and their geofences as
 * children, with search by group name. setItems stores the full list and, when search text is
 * active, reruns the filter instead of showing the list directly. The filter records the text,
 * keeps groups whose names contain it ignoring case, and publishes through the base setItems with
 * expanded states kept. The adapter also holds the selection, the expanded states, the edit flag
 * and the listener that its view holders read.
 */
package app.geofence.groups

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import databinding.GeofenceGroupItemBinding
import databinding.GeofenceItemBinding
import expandable.ExpandableAdapter
import java.util.Locale
import fenbefen.GeoFence

/**
 * groups is the list on screen, and allGroups is the full source list that searches run over.
 */
class GeofenceGroupsAdapter : ExpandableAdapter<GeofenceGroupModel, GeoFence>(), Filterable {
    private var groups: List<GeofenceGroupModel> = emptyList()
    /**
     * Last text given to the filter, whether empty or not; setItems checks it to decide whether to
     * refilter.
     */
    private var filterText: CharSequence? = null
    private var allGroups: List<GeofenceGroupModel> = emptyList()
    /**
     * Keyed by group id; the group popup treats a missing id as collapsed.
     */
    var expandedStates: Map<Long, Boolean> = LinkedHashMap()
    /**
     * Stays NO_POSITION until a row click or updateSelectedPosition sets it.
     */
    var selectedPosition = RecyclerView.NO_POSITION

    /**
     * Callbacks raised by the group and child view holders; every call goes through the nullable
     * listener, so nothing fires while it is unset.
     */
    interface GroupActionListener {
        fun onGroupClicked(group: GeofenceGroupModel, selectedPosition: Int)
        fun onDeleteClicked(group: GeofenceGroupModel)
        fun onMakeVisibilityClicked(group: GeofenceGroupModel)
        fun onCreateNotificationClicked(group: GeofenceGroupModel)
        fun onShowDescriptionClicked(group: GeofenceGroupModel)
        fun onEditGeofenceClicked(group: GeofenceGroupModel)


        /* child options */
        fun onGeoFenceVisibilityClicked(geoFence: GeoFence)
        fun onGeoFenceClicked(geoFence: GeoFence, position: Int)
        fun onGeoFenceShowDescriptionClicked(geoFence: GeoFence)
        fun onGeoFenceDetailsClicked(geoFence: GeoFence)
        fun onGeoFenceEditClicked(geoFence: GeoFence)
        fun onGeoFenceDeleteClicked(geoFence: GeoFence)
        fun onGeoFenceEditDescriptionClicked(geoFence: GeoFence)
    }

    var listener: GroupActionListener? = null

    var canEdit = false

    /**
     * With a search active, the list shown appears only once the filter publishes, and expanded
     * states are then always kept whatever keepExpandedStates says.
     */
    override fun setItems(items: List<GeofenceGroupModel>, keepExpandedStates: Boolean) {
        allGroups = items
        // an active search text is applied again to the new items
        if (filterText != null && !filterText!!.isEmpty()) {
            groupFilter.filter(filterText)
        } else {
            groups = items
            super.setItems(items, keepExpandedStates)
        }
    }

    override fun onCreateParentViewHolder(parentViewGroup: ViewGroup, viewType: Int): GeofenceGroupViewHolder {
        val layoutInflater = LayoutInflater.from(parentViewGroup.context)
        val itemBinding = GeofenceGroupItemBinding.inflate(layoutInflater, parentViewGroup, false)
        return GeofenceGroupViewHolder(this, itemBinding)
    }

    override fun onCreateChildViewHolder(childViewGroup: ViewGroup, viewType: Int): GeofenceChildViewHolder {
        val layoutInflater = LayoutInflater.from(childViewGroup.context)
        val itemBinding = GeofenceItemBinding.inflate(layoutInflater, childViewGroup, false)
        return GeofenceChildViewHolder(this, itemBinding)
    }

    /**
     * Notifies the previous position and then the new one, so that both rows redraw their
     * selection state.
     */
    fun updateSelectedPosition(position: Int) {
        notifyItemChanged(selectedPosition)
        selectedPosition = position
        notifyItemChanged(selectedPosition)
    }

    override fun getItemId(position: Int): Long {
        // Parent and header rows return their group id, and child rows return their geofence id.
        return if (getVisibleItems()[position].isParent or getVisibleItems()[position].isHeader) {
            getVisibleItems()[position].parent!!.id
        } else {
            getVisibleItems()[position].child!!.id
        }
    }

    /**
     * Per android.widget.Filter, performFiltering runs on a worker thread and publishResults runs
     * on the main thread. Null or empty text yields allGroups unchanged.
     */
    private val groupFilter: Filter = object : Filter() {
        override fun performFiltering(sequence: CharSequence?): FilterResults {
            filterText = sequence
            val results = FilterResults()
            if (sequence == null || sequence.isEmpty()) {
                results.values = allGroups
                results.count = allGroups.size
            } else {
                val filteredArrList: MutableList<GeofenceGroupModel> = mutableListOf()
                for (value in allGroups) {
                    // Case-insensitive substring match in the default locale; for example, "nor"
                    // matches "North yard" and "Signor". Only group names are searched, not
                    // geofence names.
                    if (value.name.lowercase(Locale.getDefault()).contains(sequence.toString().lowercase(Locale.getDefault()))) {
                        filteredArrList.add(value)
                    }
                }
                results.values = filteredArrList
                results.count = filteredArrList.size
            }
            return results
        }

        // A non-empty list whose first element is a group becomes the displayed list. An empty
        // result or any other value clears the display, and every branch ends by pushing groups to
        // the base.
        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            if (filterResults.values is List<*>) {
                val filteredList = filterResults.values as List<*>
                if (filteredList.isNotEmpty() && filteredList[0] is GeofenceGroupModel) {
                    groups = filteredList as List<GeofenceGroupModel>
                    updateItems(groups)
                } else {
                    groups = emptyList()
                }
            } else {
                groups = emptyList()
            }
            updateItems(groups)
        }
    }
    /**
     * Passes true so that rows keep their expanded state across search changes.
     */
    private fun updateItems(list: List<GeofenceGroupModel>) {
        super.setItems(list, true)
    }
    override fun getFilter(): Filter {
        return groupFilter
    }

    /**
     * viewType 2 builds the same group row holder as onCreateParentViewHolder; every other type is
     * left to the base adapter.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            2 -> {
                val layoutInflater = LayoutInflater.from(viewGroup.context)
                val itemBinding = GeofenceGroupItemBinding.inflate(layoutInflater, viewGroup, false)
                GeofenceGroupViewHolder(this, itemBinding)
            }
            else -> {
                super.onCreateViewHolder(viewGroup, viewType)
            }
        }
    }
}
