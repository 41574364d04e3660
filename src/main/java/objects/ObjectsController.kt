package objects

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.map.loadIcon
import app.unit.UnitController
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_client.R
import controller.BaseDialogFragment
import databinding.ClusterUnitItemBinding
import fenbefen.UnitModel
import ui.dimensionPixelSize

/** The units section: the units of the server, each opening its unit screen. */
class ObjectsController : BaseDialogFragment() {

    private var units: List<UnitModel> = emptyList()
    private var list: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.objects, container, false)
        view.findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.section_objects)
        list = view.findViewById<RecyclerView>(R.id.unitsList).apply {
            layoutManager = LinearLayoutManager(view.context)
            adapter = UnitsAdapter()
        }
        val component = (activity as MainActivity).getAppComponent().unitComponent
        component.unitsLoader().execute { result ->
            result.fold({ (activity as? MainActivity)?.showErrorMessage(getString(R.string.objects_load_error)) ?: Unit }) {
                units = component.unitsOf(it)
                list?.adapter?.notifyDataSetChanged() ?: Unit
            }
        }
        return view
    }

    override fun onDestroyView(view: View) {
        list = null
        super.onDestroyView(view)
    }

    private fun open(unit: UnitModel) {
        router.pushController(
            RouterTransaction.with(UnitController(unit.id, unit.name, unit))
                .pushChangeHandler(HorizontalChangeHandler())
                .popChangeHandler(HorizontalChangeHandler())
        )
    }

    private inner class UnitsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = units.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val binding = ClusterUnitItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return object : RecyclerView.ViewHolder(binding.root) {}.also { it.itemView.tag = binding }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val unit = units[position]
            val binding = holder.itemView.tag as ClusterUnitItemBinding
            binding.unitName.text = unit.name
            binding.unitIcon.loadIcon(unit.iconUrl, R.drawable.ic_car_default,
                holder.itemView.context.dimensionPixelSize(R.dimen.default_list_item_image_size))
            holder.itemView.setOnClickListener { open(unit) }
        }
    }
}
