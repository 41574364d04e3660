package root

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import com.jalberix.wialon_client.R
import controller.BaseDialogFragment

/** A section whose content the app does not have: it opens with its title. */
abstract class TitleController(@StringRes private val title: Int) : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.title_controller, container, false)
        view.findViewById<TextView>(R.id.title).setText(title)
        return view
    }
}
