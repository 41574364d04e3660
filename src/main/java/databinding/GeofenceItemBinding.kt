/*
 * Binding for a single geofence row: a name, an invisibility marker and a menu button, found by id
 * once the layout is inflated.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jalberix.wialon_client.R

class GeofenceItemBinding private constructor(val root: View) {
    val nameTextView: TextView = root.findViewById(R.id.nameTextView)
    val invisibleImageView: ImageView = root.findViewById(R.id.invisibleImageView)
    val menuButton: ImageView = root.findViewById(R.id.menuButton)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            GeofenceItemBinding(inflater.inflate(R.layout.geofence_item, parent, attachToParent))
    }
}
