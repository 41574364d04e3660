/*
 * Binding for the measuring tool's bottom bar. It has clear, undo, add point and close buttons,
 * and unlike the other bindings it receives each button through its constructor.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.jalberix.wialon_client.R

class MeasureToolBottomBinding private constructor(
    val root: LinearLayout,
    val clearButton: Button,
    val undoButton: Button,
    val addPointButton: Button,
    val closeButton: Button
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): MeasureToolBottomBinding {
            // Inflating with attachToRoot false keeps root as the LinearLayout itself, while the
            // parent still supplies the layout params.
            val root = inflater.inflate(R.layout.measure_tool_bottom, parent, false) as LinearLayout
            // The view is then attached by hand. A null parent attaches nothing.
            if (attachToParent) parent?.addView(root)
            return MeasureToolBottomBinding(
                root,
                root.findViewById(R.id.clearButton),
                root.findViewById(R.id.undoButton),
                root.findViewById(R.id.addPointButton),
                root.findViewById(R.id.closeButton)
            )
        }
    }
}
