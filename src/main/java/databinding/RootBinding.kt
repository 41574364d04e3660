/*
 * Binding for the root layout, whose content area is wrapped in a ContentBinding.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalberix.wialon_client.R

class RootBinding private constructor(val root: View) {
    /**
     * The view with id contentRoot must be a NavigationMenuPanel, or construction throws.
     */
    val contentRoot = ContentBinding(root.findViewById(R.id.contentRoot))

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            RootBinding(inflater.inflate(R.layout.root, parent, attachToParent))
    }
}
