/*
 * Binding for the orientation dialog: a radio group of choices with close, cancel and apply
 * buttons, all looked up by id once at inflation.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import com.jalberix.wialon_client.R

class DialogOrientationBinding private constructor(val root: View) {
    val closeButton: View = root.findViewById(R.id.closeButton)
    val radioGroup: RadioGroup = root.findViewById(R.id.radioGroup)
    val cancelButton: View = root.findViewById(R.id.cancelButton)
    val applyButton: View = root.findViewById(R.id.applyButton)

    companion object {
        // Passing true with a parent makes root the parent itself.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            DialogOrientationBinding(inflater.inflate(R.layout.dialog_orientation, parent, attachToParent))
    }
}
