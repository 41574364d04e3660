/*
 * Inflates the geofence list layout and keeps its RecyclerView in a field.
 */
package ed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon_client.R

class GeofenceListBinding private constructor(val root: View) {
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)

    companion object {
        // The constructor is private, so this is the only way in, and each call inflates a fresh
        // view tree.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            GeofenceListBinding(inflater.inflate(R.layout.geofence_list, parent, attachToParent))
    }
}
