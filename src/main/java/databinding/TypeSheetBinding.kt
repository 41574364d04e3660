/*
 * Binding for a selection sheet: a title, a scrollable radio group of options, and close, cancel
 * and confirm buttons, each found by id once.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import com.jalberix.wialon_client.R

class TypeSheetBinding private constructor(val root: View) {
    val title: TextView = root.findViewById(R.id.title)
    val closeButton: View = root.findViewById(R.id.closeButton)
    val cancelButton: Button = root.findViewById(R.id.cancelButton)
    val confirmButton: Button = root.findViewById(R.id.confirmButton)
    val scrollContainer: ScrollView = root.findViewById(R.id.scrollContainer)
    val radioGroup: RadioGroup = root.findViewById(R.id.radioGroup)

    companion object {
        // With attachToParent true and a non-null parent, root is the parent and lookups run on
        // it.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            TypeSheetBinding(inflater.inflate(R.layout.type_sheet, parent, attachToParent))
    }
}
