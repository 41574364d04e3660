/*
 * Binding for the area and perimeter readout, built like MeasureToolBottomBinding with views
 * passed to its constructor.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.jalberix.wialon_client.R

class ViewAreaContainerBinding private constructor(
    val root: LinearLayout,
    val areaTextView: TextView,
    val perimeterTextView: TextView
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ViewAreaContainerBinding {
            // Inflating without attaching keeps root the LinearLayout, and the parent only
            // supplies layout params.
            val root = inflater.inflate(R.layout.view_area_container, parent, false) as LinearLayout
            // A null parent leaves the view detached even when attachToParent is true.
            if (attachToParent) parent?.addView(root)
            return ViewAreaContainerBinding(root, root.findViewById(R.id.areaTextView), root.findViewById(R.id.perimeterTextView))
        }
    }
}
