/*
 * Binding for the network banner's three frames. There is one for no connection, one for an error
 * and one for success, each with its own text.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.jalberix.wialon_client.R

class NetworkBannerBinding private constructor(val root: View) {
    val noConnectionLayout: FrameLayout = root.findViewById(R.id.noConnectionLayout)
    val noConnectionText: TextView = root.findViewById(R.id.noConnectionText)
    val errorLayout: FrameLayout = root.findViewById(R.id.errorLayout)
    val errorText: TextView = root.findViewById(R.id.errorText)
    val errorSuccessLayout: FrameLayout = root.findViewById(R.id.errorSuccessLayout)
    val successText: TextView = root.findViewById(R.id.successText)

    /**
     * As in the other bindings, attachToParent true with a parent makes root the parent.
     */
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            NetworkBannerBinding(inflater.inflate(R.layout.network_banner, parent, attachToParent))
    }
}
