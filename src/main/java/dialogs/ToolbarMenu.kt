/*
 * Builds the unit's action popup at the end of the toolbar, hides the command, report and location
 * entries the unit lacks, and shows it at once.
 */
package dialogs

import android.view.Gravity
import android.view.MenuItem
import android.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import com.jalberix.wialon_client.R

/** The unit's actions, dropped down from the toolbar; only those the unit supports are shown. */
object ToolbarMenu {

    fun setupMenu(
        toolbar: Toolbar,
        hasCommands: Boolean,
        hasReport: Boolean,
        hasLocation: Boolean,
        onItemClick: (MenuItem) -> Boolean
    ): PopupMenu = PopupMenu(toolbar.context, toolbar, Gravity.END).apply {
        inflate(R.menu.unit_actions)
        menu.findItem(R.id.itemSendCommand).isVisible = hasCommands
        menu.findItem(R.id.itemMakeReport).isVisible = hasReport
        // Location entries form a group, so this one call hides or shows every item in it.
        menu.setGroupVisible(R.id.groupLocation, hasLocation)
        setOnMenuItemClickListener { onItemClick(it) }
        show()
    }
}
