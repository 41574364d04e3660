/*
 * View bindings for the cluster units popup and its unit rows. Each inflate inflates the layout
 * and passes the result to the constructor, which looks up the child views by id once.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon_client.R

class ClusterUnitsBinding private constructor(val root: View) {
    /**
     * A missing id fails the non-null property's null check, and a mismatched type fails the cast.
     * Either way it throws when the binding is built.
     */
    val closeButton: View = root.findViewById(R.id.closeButton)
    val unitsRecyclerView: RecyclerView = root.findViewById(R.id.unitsRecyclerView)

    companion object {
        // With attachToParent true and a non-null parent, LayoutInflater returns the parent, so
        // root and every lookup refer to the parent.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ClusterUnitsBinding(inflater.inflate(R.layout.cluster_units, parent, attachToParent))
    }
}

class ClusterUnitItemBinding private constructor(val root: View) {
    val unitIcon: android.widget.ImageView = root.findViewById(R.id.unitIcon)
    val unitName: android.widget.TextView = root.findViewById(R.id.unitName)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ClusterUnitItemBinding(inflater.inflate(R.layout.cluster_unit_item, parent, attachToParent))
    }
}
