/*
 * Runs the unit screens of MainActivity from start to finish under Robolectric. It covers opening
 * a unit from the list, its markers and action menu, the info page and its events, clustering on
 * zoom-out, the map section, and the video tab with playback and the live stream. waitFor pumps
 * the main looper with short real sleeps in between, so loaders running on other threads can post
 * back. openUnit waits for four list rows, clicks one and waits for map placemarks. unitController
 * and action reach into the router backstacks and the toolbar popup to drive and inspect the
 * screens.
 */
package app.unit

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.component.DefaultAppComponent
import app.dialog.TimelineFragment
import app.dialog.UnitVideoController
import app.dialogs.ReportFragment
import app.map2.YandexMapFragment
import app.streaming.map.StreamView
import app.streaming.map.UnitStreamFragment
import app.video.PlaybackTimelineView
import com.google.android.material.tabs.TabLayout
import com.jalberix.wialon.App
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.root.NavigationMenuPanel
import com.jalberix.wialon_client.R
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.CameraUpdateReason
import com.yandex.mapkit.mapview.MapView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import root.RootController
import traces.UnitTrace

@RunWith(RobolectricTestRunner::class)
class UnitsTest {

    /**
     * A getter, so each use takes the shadow of the current main looper.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    /** Lets the loaders (IO thread, then main) and the map's delayed start run until [done]. */
    private fun waitFor(done: () -> Boolean) {
        // Up to 200 rounds of 20 ms virtual time each, about 4 virtual seconds in all, before the
        // condition counts as never reached.
        repeat(200) {
            looper.idleFor(Duration.ofMillis(20))
            if (done()) return
            // A real sleep gives background loader threads time to finish and post their results
            // to the main looper.
            Thread.sleep(5)
        }
        throw AssertionError("condition not reached")
    }

    private fun openUnit(row: Int, opened: (MainActivity) -> Unit = {}): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.unitsList)
        // The list must report four items and have four laid-out children before a row can be
        // clicked.
        waitFor { list.adapter!!.itemCount == 4 && list.childCount == 4 }
        list.getChildAt(row).performClick()
        // The callback runs right after the click, before the wait for markers, so a caller can
        // look at the screen before the first load finishes.
        opened(activity)
        waitFor { activity.findViewById<MapView>(R.id.mapView)?.map?.mapObjects?.placemarks?.isNotEmpty() == true }
        return activity
    }

    private fun unitController(activity: MainActivity): UnitController {
        // The root controller is the first entry on the activity router, and the unit controller
        // is the top of the root's first child router.
        val root = activity.router.backstack.first().controller as RootController
        return root.childRouters.first().backstack.last().controller as UnitController
    }

    private fun action(activity: MainActivity, id: Int) {
        // Opens the unit actions menu, then calls the latest popup's click listener directly with
        // the wanted item instead of tapping it.
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.itemUnitActions, 0)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(id))
        looper.idle()
    }

    @Test
    fun aUnitFromTheListShowsItsMarkersAndItsActionsWork() {
        val activity = openUnit(0)
        val map = activity.findViewById<MapView>(R.id.mapView).map
        // Four units are listed but only three have positions, so the wait ends at three
        // placemarks.
        waitFor { map.mapObjects.placemarks.size == 3 }
        // The unit without a position has no marker; the camera is on the chosen unit.
        assertEquals(setOf(1L, 2L, 3L), map.mapObjects.placemarks.map { it.userData }.toSet())
        assertEquals(52.52, map.cameraPosition.target.latitude, 1e-9)
        assertEquals(16f, map.cameraPosition.zoom)
        assertEquals("Truck 1", activity.findViewById<Toolbar>(R.id.toolbar).title)

        action(activity, R.id.copyCoordinates)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Latitude and longitude are expected with seven decimals, separated by a comma and a
        // space.
        assertEquals("52.5200000, 13.4050000", clipboard.primaryClip!!.getItemAt(0).text.toString())

        action(activity, R.id.itemMakeReport)
        looper.idle()
        // Making a report is expected to switch the navigation panel to section 2 and push a
        // ReportFragment already filled with the unit's name.
        assertEquals(2, activity.findViewById<NavigationMenuPanel>(R.id.contentRoot).selectedId)
        val root = activity.router.backstack.first().controller as RootController
        assertTrue(root.childRouters.first().backstack.last().controller is ReportFragment)
        assertEquals("Truck 1", activity.findViewById<TextView>(R.id.itemName).text.toString())
    }

    @Test
    fun theUnitsPanelShowsBeforeTheFirstLoadAndALongTraceIsDrawn() {
        var panels = -1
        // The child count is taken at click time, before the first load, and the compose view is
        // expected to hold one panel by then.
        val activity = openUnit(0) { panels = it.findViewById<ComposeView>(R.id.composeView).childCount }
        assertEquals(1, panels)
        // Finds the map controller by its tag among every child backstack of the unit controller;
        // single fails if there is none or more than one.
        val mapController = unitController(activity).childRouters.flatMap { it.backstack }.single { it.tag() == "UnitMapController" }.controller
        val yandex = mapController.childRouters.single().getControllerWithTag("YandexMapFragment") as YandexMapFragment
        // seventeen segments: the last ones fade to transparent
        val trace = UnitTrace((1L..17L).associateWith { listOf(Position(52.52, 13.40 + it / 100.0)) })
        // Both colour literals exceed Int range, so Kotlin types them as Long; toInt keeps their
        // 32 bits as ARGB ints.
        yandex.showOverlay(trace, 0xff0000ff.toInt(), 0xffff0000.toInt())
        // The seventeen entries are expected to end up as two polylines on the map.
        assertEquals(2, activity.findViewById<MapView>(R.id.mapView).map.mapObjects.polylines.size)
    }

    @Test
    fun theInfoPageShowsTheUnitsFieldsAndEventsAndATappedEventShowsOnTheMap() {
        val activity = openUnit(0) // Truck 1, selected on the server as it opens
        // Index 0 among the pager's registered fragments is the info page.
        val page = (activity.findViewById<ViewPager>(R.id.viewPager).adapter as UnitPagerAdapter).registeredFragments().getValue(0)
        // Also waits until the network module has unit 1 as its selected unit, since that request
        // finishes on its own schedule.
        waitFor { page.text.text.isNotEmpty() && (App.get(activity).appComponent as DefaultAppComponent).networkModule.units.selectedUnitId == 1L }
        assertEquals("GPS, ignition, fuel level", page.text.text.toString())
        // The page view's second child holds one TextView per event, in order.
        val events = page.view.getChildAt(1) as ViewGroup
        assertEquals(listOf("Trip", "Parking"), (0 until events.childCount).map { (events.getChildAt(it) as TextView).text.toString() })

        // Tapping the second event, Parking, is expected to add a placemark at its point and move
        // the camera there.
        events.getChildAt(1).performClick()
        looper.idleFor(Duration.ofMillis(10))
        val map = activity.findViewById<MapView>(R.id.mapView).map
        assertTrue(map.mapObjects.placemarks.any { it.geometry.latitude == 52.6 && it.geometry.longitude == 13.52 })
        assertEquals(52.6, map.cameraPosition.target.latitude, 1e-9)
    }

    @Test
    fun aClusterTapListsItsUnitsSortedAndTheChosenOneBecomesTheUnit() {
        val activity = openUnit(2)
        val map = activity.findViewById<MapView>(R.id.mapView).map
        // Zoomed out by hand, units 1 and 2 (60 m apart) become one cluster; the shown unit stays apart.
        map.moveWith(CameraPosition(Point(52.54, 13.44), 10f, 0f, 0f), CameraUpdateReason.GESTURES)
        looper.idle()
        // Cluster placemarks carry negative Long ids in userData, and unit placemarks their
        // positive unit ids.
        val cluster = map.mapObjects.placemarks.single { (it.userData as Long) < 0 }
        assertEquals(2, map.mapObjects.placemarks.size)

        // Tapping the cluster opens a list of its units, sorted by name.
        cluster.tap()
        looper.idle()
        val rows = activity.findViewById<RecyclerView>(R.id.unitsRecyclerView)
        looper.idle()
        assertEquals(listOf("Truck 1", "Van 2"), (0 until rows.childCount).map {
            rows.getChildAt(it).findViewById<TextView>(R.id.unitName).text.toString()
        })

        rows.getChildAt(1).performClick()
        looper.idle()
        val unit = unitController(activity)
        // The unit controller's "UnitId" argument now holds the chosen unit, 2.
        assertEquals(2L, unit.args.getLong("UnitId"))
        assertEquals("Van 2", activity.findViewById<Toolbar>(R.id.toolbar).title)
    }

    @Test
    fun theMapSectionShowsTheUnitsAndAMarkerOpensItsUnit() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Section 7 opens the map of all units, not tied to one unit.
        activity.findViewById<NavigationMenuPanel>(R.id.contentRoot).selectSection(7, null)
        waitFor { activity.findViewById<MapView>(R.id.mapView)?.map?.mapObjects?.placemarks?.isNotEmpty() == true }
        val map = activity.findViewById<MapView>(R.id.mapView).map
        // Tapping the marker whose userData is 3 opens that unit, so its name becomes the toolbar
        // title.
        map.mapObjects.placemarks.first { it.userData == 3L }.tap()
        looper.idle()
        assertEquals("Bus 3", activity.findViewById<Toolbar>(R.id.toolbar).title)
    }

    @Test
    fun theVideoTabShowsTheUnitsTimelineApplyOpensItsPlaybackAndLiveItsStream() {
        val activity = openUnit(0) // from section 5, the start section; Truck 1 has cameras
        // apply checks that the second tab's text is "Video" before the tab is selected.
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.apply { assertEquals("Video", text) }.select()
        looper.idle()
        // The unit toolbar's subtitle shows the camera name, "Front".
        assertEquals("Front", activity.findViewById<Toolbar>(R.id.unitView).subtitle)

        activity.findViewById<View>(R.id.applyButton).performClick()
        looper.idle()
        // The page router holding two entries is the one where apply pushed the playback
        // controller above the timeline.
        val page = unitController(activity).childRouters.single { it.backstack.size == 2 }
        assertTrue(page.backstack.last().controller is UnitVideoController)
        // the whole server day's timeline starts at its first recording (08:00Z)
        assertEquals(1765785600L, activity.findViewById<PlaybackTimelineView>(R.id.timelineView).currentTimeSec)

        // Clicking the live controller's view opens the full-screen stream on the activity router.
        unitController(activity).childRouters.flatMap { it.backstack }.single { it.controller is UnitLiveController }
            .controller.view!!.performClick()
        looper.idleFor(Duration.ofMillis(1000))
        assertTrue(activity.router.backstack.last().controller is UnitStreamFragment)
        val player = activity.findViewById<StreamView>(R.id.fullScreenStreamView).getChildAt(0) as VideoView
        // The player's URI must equal what the video component returns as the live stream of unit
        // 1, camera 1.
        assertEquals(App.get(activity).appComponent.videoComponent.videos.liveStream(1, 1)!!, shadowOf(player).videoURIString)
        // Pausing before Back is what makes the live button show the paused text afterwards.
        activity.findViewById<View>(R.id.pauseIcon).performClick()
        activity.onBackPressed()
        looper.idle()
        // Back returns to the unit's video page, whose button tells the stream was left paused
        assertTrue(activity.router.backstack.single().controller is RootController)
        assertEquals(1, activity.findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition)
        val live = unitController(activity).childRouters.flatMap { it.backstack }.single { it.controller is UnitLiveController }
        assertEquals(activity.getString(R.string.unit_live_paused), (live.controller.view as TextView).text.toString())
        // Back closes the playback, and one more leaves the unit screen, as without the visit
        activity.onBackPressed()
        looper.idle()
        // Back pops the playback controller, leaving the timeline alone on the page router.
        assertTrue(page.backstack.single().controller is TimelineFragment)
        activity.onBackPressed()
        looper.idle()
        val root = activity.router.backstack.single().controller as RootController
        assertFalse(root.childRouters.first().backstack.any { it.controller is UnitController })
    }
}
