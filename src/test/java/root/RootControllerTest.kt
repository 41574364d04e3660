/*
 * Starts MainActivity under Robolectric and checks, through its views and through the
 * RootController at the bottom of the activity router's back stack, which menu sections appear and
 * how the notification list reacts to a filter. After each step the main looper is drained, so
 * posted view work has run before anything is asserted.
 */
package root

import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.root.NavigationMenuPanel
import com.jalberix.wialon_client.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RootControllerTest {

    /**
     * setup() runs the activity through to the resumed state, and idling the main looper
     * afterwards runs any work posted while it started, before any view is read.
     */
    private fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun startShowsTheVisibleSectionsAndOpensTheFirst() {
        val activity = start()
        val bar = activity.findViewById<LinearLayout>(R.id.menuItems)
        val titles = (0 until bar.childCount).map { (bar.getChildAt(it) as Button).text.toString() }
        assertEquals(listOf("Units", "Map", "Reports", "Notifications", "Settings", "More"), titles)
        // Right after start, the panel is expected to report section id 5 as selected.
        assertEquals(5, activity.findViewById<NavigationMenuPanel>(R.id.contentRoot).selectedId)
    }

    @Test
    fun notificationSectionListsHistoryAndFiltersIt() {
        val activity = start()
        val panel = activity.findViewById<NavigationMenuPanel>(R.id.contentRoot)
        panel.selectSection(3)
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.messagesList)
        // Three messages are expected unfiltered. Filtering by "Geofence" leaves 2 in the same
        // adapter, and the filter label then shows that type.
        assertEquals(3, list.adapter!!.itemCount)
        // The root controller is the first back stack entry, and the filter is applied by calling
        // it directly rather than through the menu.
        val root = activity.router.backstack.first().controller as RootController
        root.openNotificationHistory("Geofence")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("Geofence", activity.findViewById<TextView>(R.id.filterText).text.toString())
    }
}
