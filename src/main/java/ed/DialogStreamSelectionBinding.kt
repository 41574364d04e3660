/*
 * Inflates the stream selection dialog and looks up its close, cancel and confirm buttons, scroll
 * container and radio group once, so callers reach them through fields.
 */
package ed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import android.widget.ScrollView
import com.jalberix.wialon_client.R

class DialogStreamSelectionBinding private constructor(val root: View) {
    val closeButton: View = root.findViewById(R.id.closeButton)
    val cancelButton: Button = root.findViewById(R.id.cancelButton)
    val confirmButton: Button = root.findViewById(R.id.confirmButton)
    val listContainer: ScrollView = root.findViewById(R.id.listContainer)
    val radioGroup: RadioGroup = root.findViewById(R.id.radioGroup)

    companion object {
        // This is the only way to build the binding. When attachToParent is true,
        // LayoutInflater.inflate returns the parent, so root and every lookup then start from the
        // parent.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            DialogStreamSelectionBinding(inflater.inflate(R.layout.dialog_stream_selection, parent, attachToParent))
    }
}
