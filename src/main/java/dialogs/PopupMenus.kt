package dialogs

import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import com.jalberix.wialon_client.R

object PopupMenus {
    /** The report periods menu (yesterday, today, week, month) at [anchor]. */
    fun showPopup(anchor: View, onItemClick: (MenuItem) -> Boolean) {
        PopupMenu(anchor.context, anchor).apply {
            inflate(R.menu.report_periods)
            setOnMenuItemClickListener(onItemClick)
            show()
        }
    }
}
