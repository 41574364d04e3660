/*
 * Shows geofence rows in a RecyclerView list, highlights one selected row, and passes row taps and
 * popup-menu choices to an optional Listener. The adapter and its inner ViewHolder share
 * selectedPosition, readOnly, visibilityByResourceId, listener and analyticsPostEvent. Each holder
 * sets these on its row views in bind and reads them again when its row is clicked.
 * analyticsPostEvent must be set before any menu is opened. The constructor calls injectCameraView
 * on the lazy component.
 */
package geofence

import android.content.Context
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.App
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon_client.R
import app.component.StreamingComponent
import app.interactor.AnalyticsPostEvent
import dialogs.PopupMenuHelper
import databinding.GeofenceItemBinding
import ui.ItemAdapter
import ui.ItemHolder
import ui.colorCompat
import ui.dimensionPixelSize
import ui.hide
import ui.show
import fenbefen.GeofenceItem

class GeofenceAdapter(context: Context) : ItemAdapter<GeofenceAdapter.ViewHolder, GeofenceItem>() {

    /**
     * Built from the application component of the given context. Because init reads it, it is
     * created during construction, so the lazy delegate never delays it.
     */
    val repository: StreamingComponent by lazy { App
        .get(context)
        .appComponent()
        .streamingComponentBuilder()
        .build() }

    var listener: Listener? = null

    var readOnly: Boolean = false

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, which would
     * happen on the first menu open, by button or by long press.
     */
    lateinit var analyticsPostEvent: AnalyticsPostEvent

    init {
        repository.injectCameraView(this)
    }

    /**
     * -1 means no row is highlighted, because RecyclerView never binds a negative position.
     */
    var selectedPosition: Int = -1

    /**
     * Looked up by the item's resourceId when the menu opens. A missing key counts as false
     * because the code compares the value with == true.
     */
    var visibilityByResourceId: Map<Long, Boolean> = LinkedHashMap()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = GeofenceItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return ViewHolder(binding)
    }

    /**
     * Calls l on the old selection, stores the new position, then calls l on it. onRowClick
     * repeats this sequence.
     */
    fun updateSelection(position: Int) {
        l(selectedPosition)
        selectedPosition = position
        l(selectedPosition)
    }

    inner class ViewHolder(private val binding: GeofenceItemBinding) : RecyclerView.ViewHolder(binding.root), ItemHolder<GeofenceItem> {
        /**
         * Assigned in bind. The click handlers read it, so a click before the first bind would
         * throw.
         */
        lateinit var item: GeofenceItem

        init {
            binding.backgroundView.setOnClickListener {
                onRowClick(it)
            }
            binding.menuButton.setOnClickListener {
                onMenuButtonClick(it)
            }
            binding.root.setOnLongClickListener {
                onRowLongClick(it)
            }
        }

        private fun onRowClick(view: View) {
            // The selection changes only when a different row is tapped. The listener is still
            // notified on every tap, including repeated taps on the row that is already selected.
            if (selectedPosition != l()) {
                l(selectedPosition)
                selectedPosition = l()
                l(selectedPosition)
            }
            listener?.onItemSelected(item, selectedPosition)
        }

        private fun onMenuButtonClick(view: View) {
            analyticsPostEvent.withParams(AnalyticsEvent("geofence_menu_open", "type", "button")).execute {}
            showPopupMenu()
        }

        private fun onRowLongClick(view: View): Boolean {
            analyticsPostEvent.withParams(AnalyticsEvent("geofence_menu_open", "type", "longtap")).execute {}
            showPopupMenu()

            // Returning true marks the long press as handled.
            return true
        }

        private fun showPopupMenu() {
            binding.root.let {
                // The flags are: the description is not null or empty, the item is visible, the
                // resource is visible, readOnly, and item.type equals 3.
                PopupMenuHelper.showGeofenceMenu(it,
                    item.description.isNullOrEmpty().not(),
                    item.isVisible(),
                    visibilityByResourceId[item.resourceId] == true,
                    readOnly,
                    item.type == 3
                ) {
                    return@showGeofenceMenu onMenuItemClick(it)
                }
            }
        }

        /**
         * Ids not listed here are ignored but still return true. With no listener, nothing
         * happens.
         */
        private fun onMenuItemClick(menuItem: MenuItem): Boolean {
            when(menuItem.itemId) {
                R.id.itemMakeVisibility -> listener?.onMakeVisibility(item)
                R.id.itemShowDescription -> listener?.onShowDescription(item)
                R.id.itemCopyGeofence -> listener?.onCopyGeofence(item)
                R.id.itemCreateNotification -> listener?.onCreateNotification(item)
                R.id.itemDelete -> listener?.onDeleteGeofence(item)
                R.id.itemEditGeofence -> listener?.onEditGeofence(item)
            }
            return true
        }

        override fun bind(item: GeofenceItem, position: Int) {
            this@ViewHolder.item = item
            binding.nameTextView.text = item.name
            // When the item has an icon, it is loaded along with the default icon resource and the
            // list image size in pixels. Otherwise the default drawable is set directly.
            item.icon?.let {
                binding.iconImageView.loadIcon(

                    it,
                    item.defaultIconRes(),
                    binding.root.context.dimensionPixelSize(R.dimen.default_list_item_image_size),
                )
            } ?: run {
                binding.iconImageView.setImageDrawable(binding.root.context.getDrawable(item.defaultIconRes()))
            }

            // The marker is shown only for geofences that are not visible
            val read = binding.invisibleImageView
            // The marker is hidden first because recycled views keep the state of the row they
            // showed before.
            read.hide()
            if (!item.isVisible()) {
                read.show()
            }

            // Both branches set a color, so a recycled row never keeps the active background by
            // mistake.
            if (position == selectedPosition) {
                binding.backgroundView.setBackgroundColor(binding.root.context.colorCompat(R.color.background_row_active))
            } else {
                binding.backgroundView.setBackgroundColor(binding.root.context.colorCompat(R.color.background_row))
            }
        }
    }

    /**
     * Each callback is invoked only when a listener has been assigned.
     */
    interface Listener {
        fun onItemSelected(geofence: GeofenceItem, position: Int)
        fun onEditGeofence(geofence: GeofenceItem)
        fun onMakeVisibility(geofence: GeofenceItem)
        fun onShowDescription(geofence: GeofenceItem)
        fun onCreateNotification(geofence: GeofenceItem)
        fun onCopyGeofence(geofence: GeofenceItem)
        fun onDeleteGeofence(geofence: GeofenceItem)
    }
}
