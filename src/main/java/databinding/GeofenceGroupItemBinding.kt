/*
 * Binding for one geofence group row. It holds an expand arrow, unit icon, name and geofence
 * texts, an invisibility marker and a menu button, each found once by id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jalberix.wialon_client.R

class GeofenceGroupItemBinding private constructor(val root: View) {
    /**
     * Each non-null property throws at construction if its id is absent from the inflated tree.
     */
    val arrowImageView: ImageView = root.findViewById(R.id.arrowImageView)
    val unitIconImageView: ImageView = root.findViewById(R.id.unitIconImageView)
    val nameTextView: TextView = root.findViewById(R.id.nameTextView)
    val geofencesTextView: TextView = root.findViewById(R.id.geofencesTextView)
    val invisibleImageView: ImageView = root.findViewById(R.id.invisibleImageView)
    val menuButton: ImageView = root.findViewById(R.id.menuButton)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            GeofenceGroupItemBinding(inflater.inflate(R.layout.geofence_group_item, parent, attachToParent))
    }
}
