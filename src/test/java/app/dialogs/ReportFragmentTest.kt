/*
 * Robolectric tests drive the report screen of MainActivity through its views: choosing a template
 * and an item from a choice list, applying period presets from the overflow popup, building, and
 * reading what was shared. Every test starts with openReports, because the period rows, the
 * presets and the build all need the default period that arrives with the server time. build
 * clicks the build button and waits for the progress bar to go away. It then unwraps the chooser
 * intent to reach the send intent and reads the shared file from the cache directory as text.
 * Other tests check that the screen fits its layout, the date and orientation dialogs, a
 * locale-dependent week preset, time picking against a minimum, and parceling of ItemModel.
 */
package app.dialogs

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.TimePicker
import app.component.DefaultAppComponent
import com.jalberix.wialon.App
import com.jalberix.wialon.domain.entities.reports.ItemType
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.root.NavigationMenuPanel
import com.jalberix.wialon_client.R
import java.io.File
import java.util.Calendar
import java.util.TimeZone
import navigation.ControllerRequestFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import root.RootController

@RunWith(RobolectricTestRunner::class)
class ReportFragmentTest {

    /**
     * JUnit 4 makes a new test-class instance for each test method, so every test gets its own
     * freshly set-up activity.
     */
    private val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * The main looper is paused under Robolectric, so posted work such as dialogs and list updates
     * runs only when this drains the queue; asserts made without it can see stale views.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The cast to T is unchecked, so asking for the wrong view type fails only where the result is
     * used.
     */
    private fun <T : View> v(id: Int): T = activity.findViewById(id)

    private fun text(id: Int) = v<TextView>(id).text.toString()

    /** Opens section 2 and waits for the server time (the default period: today). */
    private fun openReports() {
        idle()
        v<NavigationMenuPanel>(R.id.contentRoot).selectSection(2)
        // Polls up to 200 times, 10 ms apart (about 2 s), until the start date has text; on
        // timeout nothing fails here, and the first later assertion that needs a period fails
        // instead.
        repeat(200) { if (text(R.id.startDate).isEmpty()) Thread.sleep(10).also { idle() } }
    }

    private fun choose(containerId: Int, label: String) {
        v<View>(containerId).performClick()
        idle()
        val list = v<ListView>(R.id.choiceList)
        // The first row whose adapter item equals the label is clicked; first throws
        // NoSuchElementException when no row matches, which fails the test at this step.
        list.performItemClick(null, (0 until list.count).first { list.adapter.getItem(it) == label }, 0)
        idle()
    }

    private fun preset(id: Int) {
        v<View>(R.id.moreButton).performClick()
        // The popup is not clicked through its views: its click listener is called directly with
        // the menu item found by id.
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(id))
    }

    /** Builds, waits for the answer and returns the report the view/share chooser was given. */
    private fun build(): String? {
        v<View>(R.id.buildReportButton).performClick()
        // Waits, again up to about 2 s, while the progress bar stays visible, idling between
        // sleeps so the answer can be delivered on the main thread.
        repeat(200) { if (v<View>(R.id.reportProgressBar).visibility == View.VISIBLE) Thread.sleep(10).also { idle() } }
        // A null return means no activity was started; the no-data and access-denied cases rely on
        // this.
        val chooser = shadowOf(activity).nextStartedActivity ?: return null
        // The started intent is the chooser, which carries the real send intent in EXTRA_INTENT;
        // each !! fails the test when a part is missing.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("application/pdf", send.type)
        // The URI path is appended to the cache directory, and the file is read as text so that
        // PDF content can be matched as strings.
        return File(activity.cacheDir, uri.path!!).readText()
    }

    @Test
    fun buildsTheReportOfTheChosenUnitAndPeriodAndSharesIt() {
        val handler = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "android"; name = "Chooser" } }
        // The shadow package manager resolves nothing by default, so a handler is registered for
        // ACTION_CHOOSER to let the chooser intent resolve.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_CHOOSER), handler)
        openReports()
        choose(R.id.templateContainer, "Trips")
        choose(R.id.itemContainer, "Truck 1")
        // With today as 2025-12-16, yesterday is the 15th, week is the full Monday-to-Sunday week
        // before the one that holds the 16th (8 to 14), and month is the whole previous month.
        val expected = mapOf(
            R.id.yesterday to "2025-12-15 00:00 - 2025-12-15 23:59", R.id.today to "2025-12-16 00:00 - 2025-12-16 23:59",
            R.id.week to "2025-12-08 00:00 - 2025-12-14 23:59", R.id.month to "2025-11-01 00:00 - 2025-11-30 23:59"
        )
        for ((id, period) in expected) {
            preset(id)
            val report = build()!!
            // The report is passed as the assertion message, so a failure prints the whole text.
            assertTrue(report, report.startsWith("%PDF") && report.contains("(Period: $period)"))
        }
        preset(R.id.yesterday)
        // Matches three consecutive lines of the PDF content stream together with their Tj and T*
        // operators, so both their order and their format are fixed.
        assertTrue(build()!!.contains("(Messages: 3) Tj T*\n(Distance: 11.8 km) Tj T*\n(Max speed: 96 km/h)"))
    }

    @Test
    fun buildButtonFollowsTheSelectionAndAnotherKindOfTemplateClearsTheItem() {
        openReports()
        val button = v<Button>(R.id.buildReportButton)
        choose(R.id.templateContainer, "Trips")
        // With a template chosen but no item, the build button stays disabled.
        assertFalse(button.isEnabled)
        choose(R.id.itemContainer, "Truck 1")
        assertTrue(button.isEnabled)
        // Switching to Speeding keeps Truck 1 and the enabled button. Geofence visits needs
        // another kind of item, so the title changes and the item is reset.
        choose(R.id.templateContainer, "Speeding")
        assertEquals("Truck 1", text(R.id.itemName))
        assertTrue(button.isEnabled)
        choose(R.id.templateContainer, "Geofence visits")
        assertEquals(listOf("Geofence", "Not selected"), listOf(text(R.id.itemTypeTitle), text(R.id.itemName)))
        assertFalse(button.isEnabled)
    }

    @Test
    fun noDataAndAccessDeniedReachTheScreen() {
        openReports()
        choose(R.id.templateContainer, "Geofence visits")
        choose(R.id.itemContainer, "North depot")
        // A null result means nothing was shared for this item.
        assertEquals(null, build())
        assertEquals(View.VISIBLE, v<View>(R.id.noData).visibility)
        assertEquals("Build again", text(R.id.buildReportButton))
        // The button now reads Build again; clicking it hides the no-data view and restores the
        // label, as checked right away without idling.
        v<View>(R.id.buildReportButton).performClick()
        assertEquals(listOf(View.GONE, "Build report"), listOf(v<View>(R.id.noData).visibility, text(R.id.buildReportButton)))
        choose(R.id.templateContainer, "Trips")
        choose(R.id.itemContainer, "Van 2")
        // The build result is ignored here; only the toast shown for Van 2 matters.
        build()
        assertEquals("Access denied", ShadowToast.getTextOfLatestToast())
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun aFreshScreenLaysOutThePeriodRowsAndBuild() {
        openReports()
        val screen = activity.window.decorView.height
        for (id in listOf(R.id.startDate, R.id.endDate, R.id.orientationContainer, R.id.buildReportButton)) {
            // getLocationInWindow fills x and y; index 1 is y, and adding the height gives the
            // view's bottom edge, which must have some height and lie on screen.
            val bottom = IntArray(2).also(v<View>(id)::getLocationInWindow)[1] + v<View>(id).height
            assertTrue(v<View>(id).height > 0 && bottom <= screen)
        }
    }

    @Test
    fun dateAndOrientationDialogsOpenAndApply() {
        openReports()
        v<View>(R.id.startDate).performClick()
        idle()
        assertEquals("Start of interval", text(R.id.titleText))
        // Confirming closes the date dialog before the orientation dialog is opened.
        v<View>(R.id.confirmButton).performClick()
        v<View>(R.id.orientationContainer).performClick()
        idle()
        // Selecting the album option and applying it shows Landscape as the orientation value.
        v<View>(R.id.albumRadioButton).performClick()
        v<View>(R.id.applyButton).performClick()
        idle()
        assertEquals("Landscape", text(R.id.orientationValue))
    }

    @Test
    @Config(qualifiers = "en-rUS")
    fun theWeekPresetOnASundayInASundayFirstLocaleIsThePreviousWeek() {
        val data = (App.get(activity).appComponent as DefaultAppComponent).networkModule.server.data
        // The server time is changed before openReports, because the default period is taken from
        // it when the section opens.
        data.getJSONObject("reportData").put("serverTime", 1765727200000L) // Sunday 2025-12-14
        openReports()
        preset(R.id.week)
        // The US short date format gives M/d/yy. The range runs from Monday the 1st to Sunday the
        // 7th, the week before the Monday-to-Sunday week that holds the 14th, so the locale's
        // Sunday start does not shift it.
        assertEquals(listOf("12/1/25", "12/7/25"), listOf(text(R.id.startDate), text(R.id.endDate)))
    }

    @Test
    fun anEarlierHourIsAcceptedWhenTheMinimumIsOnTheSameDayOfAnotherMonth() {
        openReports()
        // Reaches the report controller as the last controller on the first child router of the
        // root controller, so that a dialog can be launched with it as the target.
        val reports = (activity.router.backstack.first().controller as RootController).childRouters.first().backstack.last().controller as ReportFragment
        val end = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin")).apply { set(2025, Calendar.DECEMBER, 16, 10, 0) }
        // The minimum is 12:00 on the 16th of November, the same day-of-month as the end date but
        // a month earlier, so picking 11:00 on the 16th of December must not be rejected.
        val min = Calendar.getInstance().apply { set(2025, Calendar.NOVEMBER, 16, 12, 0) }.timeInMillis
        reports.controllerLauncher.launch(ControllerRequestFactory.create(DateTimeDialog(end, false, min, null, reports)))
        idle()
        v<TimePicker>(R.id.timePicker).hour = 11
        v<View>(R.id.confirmButton).performClick()
        idle()
        assertEquals(" | 11:00 AM", text(R.id.endTime))
    }

    @Test
    fun itemModelSurvivesAParcel() {
        for (item in listOf(ItemModel(5, "Fleet", "icon", ItemType.GROUPS, listOf(1L, 2L), true), ItemModel(7, "Depot"))) {
            val parcel = Parcel.obtain()
            item.writeToParcel(parcel, 0)
            // The parcel is rewound to the start, because reading otherwise begins after the
            // written data.
            parcel.setDataPosition(0)
            assertEquals(item, ItemModel.CREATOR.createFromParcel(parcel))
        }
    }
}
