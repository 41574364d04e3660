/*
 * Holds the views of the unit streams settings dialog. inflate loads
 * R.layout.dialog_unit_streams_settings, and the constructor looks up each child view by its id
 * once.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import com.jalberix.wialon_client.R

class DialogUnitStreamsSettingsBinding private constructor(val root: View) {
    val dismissButton: View = root.findViewById(R.id.dismissButton)
    val cancelButton: Button = root.findViewById(R.id.cancelButton)
    val saveButton: Button = root.findViewById(R.id.saveButton)
    val scrollView: ScrollView = root.findViewById(R.id.scrollView)
    val checkBoxesLinearLayout: LinearLayout = root.findViewById(R.id.checkBoxesLinearLayout)

    companion object {
        // attachToParent goes straight to LayoutInflater.inflate. With true and a non-null parent,
        // inflate returns the parent, which then becomes root.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            DialogUnitStreamsSettingsBinding(inflater.inflate(R.layout.dialog_unit_streams_settings, parent, attachToParent))
    }
}
