/*
 * Checks section switching in MainActivity through the NavigationMenuPanel and the single child
 * router of the RootController, naming each section by its top controller's class name. It also
 * checks that one section keeps its pushed back stack across a switch while another starts over,
 * that section 7 with a custom URL opens a browser, and how long the error and success banners
 * stay visible.
 */
package root

import android.os.Looper
import android.view.View
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.root.NavigationMenuPanel
import com.jalberix.wialon_client.R
import java.time.Duration
import navigation.NavigationItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RootSectionsTest {

    private val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val panel get() = activity.findViewById<NavigationMenuPanel>(R.id.contentRoot)
    /**
     * single() fails the test unless the root controller has exactly one child router, and every
     * section here is read from that one router.
     */
    private val childRouter get() = (activity.router.backstack.first().controller as RootController).childRouters.single()

    private fun open(id: Int): String {
        panel.selectSection(id)
        shadowOf(Looper.getMainLooper()).idle()
        // The last back stack entry is the controller on screen, and returning its class name lets
        // sections be compared as strings.
        return childRouter.backstack.last().controller.javaClass.name
    }

    @Test
    fun eachSectionOpensItsController() {
        // Ids 0 to 8 are opened in order; each id's expected class is at the same index in the
        // list.
        val opened = (0..8).map { open(it) }
        assertEquals(
            listOf(
                "account.AccountController", "settings.SettingsController", "app.dialogs.ReportFragment",
                "notifications.NotificationController", "more.MoreController", "objects.ObjectsController",
                "menu.LeftMenuController", "map.MapController", "chat.ChatController"
            ),
            opened
        )
    }

    @Test
    fun sectionBackStackComesBackFor4ButNotFor6() {
        // A chat screen is pushed on top of both section 4 and section 6. After a visit to 5,
        // section 4 returns with both entries, while section 6 returns with only its own
        // controller.
        open(4)
        childRouter.pushController(RouterTransaction.with(chat.ChatController()))
        open(6)
        childRouter.pushController(RouterTransaction.with(chat.ChatController()))
        open(5)
        assertEquals("chat.ChatController", open(4))
        assertEquals(2, childRouter.backstack.size)
        assertEquals("menu.LeftMenuController", open(6))
        assertEquals(1, childRouter.backstack.size)
    }

    @Test
    fun section7WithAUrlOpensTheBrowser() {
        NavigationItem.customUrl = "fleet.example/live"
        try {
            open(7)
            assertEquals("http://fleet.example/live", shadowOf(activity).nextStartedActivity.data.toString())
        } finally {
            NavigationItem.customUrl = null
        }
    }

    @Test
    fun bannerHidesErrorAfter3sAndSuccessAfter2s() {
        // Idling first lets the work queued at start run before the banners are triggered.
        shadowOf(Looper.getMainLooper()).idle()
        val error = activity.findViewById<View>(R.id.errorLayout)
        val success = activity.findViewById<View>(R.id.errorSuccessLayout)
        activity.showErrorMessage("Server unreachable")
        activity.showInfoMessage("Saved")
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(View.VISIBLE, success.visibility)
        // 2.1 s is past the success banner's delay but not the error banner's; one more second
        // (3.1 s in all) hides the error banner too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(View.GONE, success.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(View.GONE, error.visibility)
        // Hiding the banner leaves its text in place.
        assertTrue(activity.findViewById<android.widget.TextView>(R.id.errorText).text == "Server unreachable")
    }
}
