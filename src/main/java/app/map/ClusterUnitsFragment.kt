/*
 * Lists the units of one map cluster in a dialog and reports the choice to the controller that
 * opened it. The first constructor writes the array into args and keeps it in a field. The Bundle
 * constructor rebuilds that field from args, so both paths reach onAttach with the same units.
 * onAttach pops the dialog at once when the list is empty, or else gives the array to
 * UnitsAdapter. A row tap sends that unit's id and name to targetController, while the close
 * button and back send null. Row tap and close then pop this controller, and back defers to
 * super.handleBack.
 */
package app.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon_client.R
import databinding.ClusterUnitItemBinding
import databinding.ClusterUnitsBinding
import ui.dimensionPixelSize
import fenbefen.UnitListItem
import controller.BaseDialogFragment

/**
 * T must be both a BaseDialogFragment and a UnitSelectionListener, so the listener handed to the first
 * constructor can always receive onUnitSelected.
 */
class ClusterUnitsFragment<T> : BaseDialogFragment where T : BaseDialogFragment, T : ClusterUnitsFragment.UnitSelectionListener {

    private lateinit var binding: ClusterUnitsBinding
    private val unitsAdapter: UnitsAdapter = UnitsAdapter()
    private var clusterUnits: Array<UnitListItem> = emptyArray()

    constructor(clusterUnits: Array<UnitListItem>, listener: T) : super() {
        // Storing the array in args is what lets the Bundle constructor rebuild the list when the
        // controller is recreated.
        this.args.putParcelableArray(EXTRA_CLUSTER_UNITS, clusterUnits)
        this.clusterUnits = clusterUnits
        // Later callbacks look up the listener again through targetController with as?, not
        // through the constructor argument.
        this.targetController = listener
    }

    /**
     * Recreation path: the units are read back from args.
     */
    constructor(args: Bundle) : super(args) {
        // A missing array gives an empty list, which onAttach then treats as "pop immediately";
        // the as cast throws if an entry is not a UnitListItem.
        clusterUnits = args.getParcelableArray(EXTRA_CLUSTER_UNITS)?.map { it as UnitListItem }?.toTypedArray() ?: emptyArray()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, bundle: Bundle?): View {
        binding = ClusterUnitsBinding.inflate(inflater, container, false)
        binding.closeButton.setOnClickListener { this.onDoneClick(it) }
        binding.unitsRecyclerView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(binding.root.context)
            adapter = unitsAdapter
        }

        return binding.root
    }

    /**
     * Back reports "no selection" with a null id before the base class handles the back press and
     * decides the return value.
     */
    override fun handleBack(): Boolean {
        val listener = this.targetController as? UnitSelectionListener
        listener?.onUnitSelected(null)
        return super.handleBack()
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // With no units there is nothing to list, so router.popController(this) runs instead of filling the
        // adapter.
        if (clusterUnits.isEmpty()) {
            this.router.popController(this)
        } else {
            unitsAdapter.setUnits(clusterUnits)
        }
    }

    private fun onDoneClick(view: View) {
        this.confirmSelection()
    }

    private fun confirmSelection() {
        // A failed as? cast skips the callback, but router.popController(this) below still runs.
        val listener = this.targetController as? UnitSelectionListener
        listener?.onUnitSelected(null)
        this.router.popController(this)
    }

    companion object {
        private const val EXTRA_CLUSTER_UNITS: String = "clusterUnits"
    }

    interface UnitSelectionListener {
        /**
         * name defaults to an empty string, so the null-id calls in handleBack and
         * confirmSelection pass only the id.
         */
        fun onUnitSelected(id: Long?, name: String = "")
    }

    inner class UnitsAdapter: RecyclerView.Adapter<UnitsAdapter.UnitViewHolder>() {
        private var units: Array<UnitListItem> = emptyArray()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UnitViewHolder =
            UnitViewHolder(ClusterUnitItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: UnitViewHolder, position: Int) {
            holder.bind(units[position])
        }

        override fun getItemCount(): Int = units.size
        fun setUnits(units: Array<UnitListItem>) {
            this.units = units
            // The whole list is rebound because only the full array is replaced, with no per-item
            // change tracking.
            notifyDataSetChanged()
        }

        inner class UnitViewHolder(private val binding: ClusterUnitItemBinding): RecyclerView.ViewHolder(binding.root) {
            /**
             * Set in bind, which runs before a row can be shown and clicked; reading it before any
             * bind would throw.
             */
            lateinit var item: UnitListItem

            init {
                itemView.setOnClickListener { this.onItemClick(it) }
            }

            private fun onItemClick(view: View) {
                val listener = this@ClusterUnitsFragment.targetController as? UnitSelectionListener
                listener?.onUnitSelected(item.id, item.name)
                // Pops the outer fragment, not this holder, after the listener call, so the dialog
                // closes even when targetController is not a UnitSelectionListener.
                router.popController(this@ClusterUnitsFragment)
            }

            fun bind(item: UnitListItem) {
                this.item = item
                binding.unitName.text = item.name
                // Passes the unit's icon URL, ic_car_default and a pixel size read from
                // default_list_item_image_size.
                binding.unitIcon.loadIcon(
                    item.iconUrl,
                    R.drawable.ic_car_default,
                    binding.root.context.dimensionPixelSize(R.dimen.default_list_item_image_size)
                )
            }
        }
    }
}
