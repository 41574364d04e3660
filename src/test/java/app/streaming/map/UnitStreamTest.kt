/*
 * Drives the full-screen unit stream in a Robolectric MainActivity, built once per test instance.
 * A UnitLiveController host is shown first, then a UnitStreamFragment opened from it. The test
 * checks pause and play, the unit's placemark on the embedded map, and the camera dialog whose
 * Save writes visibility flags into the app's streaming settings store. idle advances the paused
 * main looper's virtual clock, so posted and delayed UI work runs before each check.
 */
package app.streaming.map

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.VideoView
import app.component.DefaultAppComponent
import app.unit.UnitLiveController
import com.jalberix.wialon.App
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_client.R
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

@RunWith(RobolectricTestRunner::class)
class UnitStreamTest {

    private val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * idleFor moves the main looper's virtual clock forward by ms and runs every task due within
     * that window.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Depth-first search of the view tree that returns the first MapView found, or null when no
     * descendant is one.
     */
    private fun mapView(view: View): MapView? =
        view as? MapView ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { mapView(g.getChildAt(it)) } }

    @Test
    fun streamStartsPausesPlaysShowsTheUnitAndStoresCameraSettings() {
        val link = "rtsp://cams.example/units/1/1" // a camera's live link, not one of its recordings
        val host = UnitLiveController(1)
        // The host controller is pushed before the stream fragment, which takes the same host as
        // its last constructor argument.
        activity.showController(host, true)
        val stream = UnitStreamFragment(link, 1, 1, "Front", true, host)
        activity.showController(stream, true)
        // One virtual second lets the player start streaming before the assertions.
        idle(1000)

        val player = activity.findViewById<StreamView>(R.id.fullScreenStreamView)
        assertTrue(player.isStreaming())
        // The StreamView's first child is the VideoView, whose shadow records the URI the player
        // was given.
        assertEquals(link, shadowOf(player.getChildAt(0) as VideoView).videoURIString)
        activity.findViewById<View>(R.id.pauseIcon).performClick()
        assertFalse(player.isStreaming())
        activity.findViewById<View>(R.id.playIcon).performClick()
        assertTrue(player.isStreaming())
        assertEquals(link, player.streamLink) // the live stream again, not the recording

        // single() fails unless the map holds exactly one placemark, the unit's, and its geometry
        // gives the expected coordinates.
        val unit = mapView(activity.findViewById(R.id.mapContainer))!!.map.mapObjects.placemarks.single().geometry
        assertEquals(52.52 to 13.405, unit.latitude to unit.longitude)

        // Opens the cameras dialog by firing the toolbar menu's first item, then idles half a
        // second so the dialog is laid out.
        fun openCameras() = activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.let {
            it.performIdentifierAction(it.getItem(0).itemId, 0)
            idle(500)
        }
        openCameras()
        val boxes = activity.findViewById<LinearLayout>(R.id.checkBoxesLinearLayout)
        assertEquals("Cam 2", (boxes.getChildAt(2) as CheckBox).text)
        (boxes.getChildAt(0) as CheckBox).isChecked = false
        (boxes.getChildAt(2) as CheckBox).isChecked = false
        activity.findViewById<View>(R.id.saveButton).performClick()
        // The stored settings are read through the app component's own module, the same store the
        // dialog's Save wrote to.
        val stored = (App.get(activity).appComponent as DefaultAppComponent).appModule.streamingSettings.getStreamsSettings(1)!!
        // After boxes 0 and 2 are unchecked, the stored camera list is expected to read visible,
        // hidden, visible.
        assertEquals(listOf(true, false, true), stored.camerasList.map { it.isVisible })

        // the stream plays on after a second Save; the saved "Map" off hides the map on the next opening
        openCameras()
        activity.findViewById<View>(R.id.saveButton).performClick()
        idle(500)
        assertTrue(activity.findViewById<StreamView>(R.id.fullScreenStreamView).isStreaming())
        activity.onBackPressed()
        // Clicking the host's view opens the stream again, this time with the saved settings
        // applied.
        host.view!!.performClick()
        idle(1000)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.mapBorder).visibility)
    }
}
