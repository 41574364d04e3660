/*
 * Tests the geofence group list both inside the map section of MainActivity and under a Host
 * controller that records what the list tells its parent. Host puts GeoFenceListFragment at the
 * root of its own child router, so the list's GeoFenceListListener callbacks land in Host's events
 * and details. Rows are reached only after the RecyclerView is forced through measure and layout.
 * Searches wait in awaitCount, because the adapter filters on another thread. The tests cover
 * search, expanding and selecting, deleting after confirmation or being refused, the description
 * dialog, the map layer and camera, restoring and preselecting a selection, edit access, and
 * point-in-shape checks.
 */
package app.geofence.groups

import ag.GeoFenceListListener
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.root.NavigationMenuPanel
import com.jalberix.wialon_client.R
import com.yandex.mapkit.mapview.MapView
import controller.BaseDialogFragment
import fenbefen.GeoFence
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GeoFenceListTest {

    /** A parent as the app's map screen would be: hosts the list and records what it is told. */
    class Host : BaseDialogFragment(), GeoFenceListListener {
        /**
         * Holds one entry per callback, in call order, so a test can assert the exact sequence.
         */
        val events = mutableListOf<String>()
        var details: GeoFenceDetails? = null
        lateinit var list: GeoFenceListFragment<Host>

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: android.os.Bundle?): View {
            // The frame gets a generated id because it serves as the container of the child
            // router.
            val view = FrameLayout(inflater.context).apply { id = View.generateViewId() }
            // The list is kept so tests can call it directly after open returns.
            list = GeoFenceListFragment(this)
            getChildRouter(view).setRoot(RouterTransaction.with(list))
            return view
        }

        override fun openGeoFenceGroup(geofenceGroup: GeofenceGroupModel) {}
        override fun onGeoFencesLoaded(items: List<GeofenceGroupModel>) { events += "loaded ${items.size}" }
        override fun onGroupSelected(geofenceGroup: GeofenceGroupModel) { events += "group ${geofenceGroup.name}" }
        override fun onGeoFenceSelected(geoFence: GeoFence) { events += "geofence ${geoFence.name}" }
        override fun onHiddenGeoFenceSelected() {}
        override fun onVisibilityUpdateFailed() {}
        override fun onGeoFenceItemClicked(geoFence: GeoFence) {}
        override fun onGeoFenceListCleared() {}
        override fun onGeoFenceDetails(details: GeoFenceDetails) { this.details = details }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(): Pair<MainActivity, Host> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The activity's own startup work is drained before Host is pushed, so Host's list loads
        // on top of a settled screen.
        idle()
        val host = Host()
        activity.router.pushController(RouterTransaction.with(host))
        idle()
        return activity to host
    }

    private fun MainActivity.rows() = findViewById<RecyclerView>(R.id.recyclerView)

    private fun MainActivity.row(position: Int): View {
        // The RecyclerView is measured and laid out at 480 by 800 each time, so the rows get bound
        // view holders. findViewHolderForAdapterPosition returns null for an unbound position, and
        // the !! then fails the test.
        rows().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        rows().layout(0, 0, 480, 800)
        return rows().findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun adapter(activity: MainActivity) = activity.rows().adapter as GeofenceGroupsAdapter

    /** The adapter's filter works on another thread and publishes on the main one. */
    private fun awaitCount(activity: MainActivity, count: Int) {
        repeat(100) {
            idle()
            if (adapter(activity).itemCount == count) return
            Thread.sleep(20)
        }
        // Reached only after about 2 s of polling; it fails with the expected and actual counts.
        assertEquals(count, adapter(activity).itemCount)
    }

    @Test
    fun theMapSectionLoadsSearchesSelectsAndDeletesAfterConfirmation() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<NavigationMenuPanel>(R.id.contentRoot).selectSection(7, null)
        idle()
        // The section opens with both groups collapsed, while the hint counts the 3 geofences
        // inside them.
        assertEquals(2, adapter(activity).itemCount)
        val field = activity.findViewById<View>(R.id.geofenceSearch).findViewById<EditText>(R.id.searchField)
        assertEquals("Search among 3 geofences", field.hint.toString())

        // The lowercase-insensitive query narrows the list to one group, and clearing it brings
        // both groups back.
        field.setText("DEP")
        awaitCount(activity, 1)
        field.setText("")
        awaitCount(activity, 2)

        activity.row(0).performClick()
        idle()
        // Expanding the first group adds its two geofences, giving 4 rows; row 2 is then one of
        // its geofences.
        assertEquals(4, adapter(activity).itemCount)
        activity.row(2).performClick()
        assertEquals(2, adapter(activity).selectedPosition)

        // This is the geofence that was just selected at row 2.
        val south = adapter(activity).getVisibleItems()[2].child!!
        adapter(activity).listener!!.onGeoFenceDeleteClicked(south)
        idle()
        // Nothing is removed before the confirmation dialog is accepted.
        assertEquals(4, adapter(activity).itemCount)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(3, adapter(activity).itemCount)
        // After the deletion, the first group keeps only geofence 11 and one row is gone.
        assertEquals(listOf(11L), adapter(activity).getVisibleItems()[0].parent!!.geofenceIds)

        // a read-only group's geofence is refused with the update error, and stays
        activity.row(2).performClick()
        idle()
        // single fails unless exactly one visible geofence is named Warehouse.
        val warehouse = adapter(activity).getVisibleItems().mapNotNull { it.child }.single { it.name == "Warehouse" }
        adapter(activity).listener!!.onGeoFenceDeleteClicked(warehouse)
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val error = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)
        // The refusal is shown as an alert with the update error text, and the row remains in the
        // list.
        assertEquals(activity.getString(R.string.geofence_update_error), error!!.text.toString())
        assertTrue(adapter(activity).getVisibleItems().any { it.child?.name == "Warehouse" })

        adapter(activity).listener!!.onShowDescriptionClicked(adapter(activity).getVisibleItems()[0].parent!!)
        idle()
        val message = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)
        // The description opens in an alert dialog whose message is the group's description.
        assertEquals("Company depots", message!!.text.toString())
    }

    @Test
    fun theMapSectionShowsTheServersGeofenceLayerAndMovesToASelectedGeofence() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<NavigationMenuPanel>(R.id.contentRoot).selectSection(7, null)
        idle()
        val map = activity.findViewById<MapView>(R.id.mapView).map
        val sessionId = activity.getAppComponent().geofenceComponent.server.sessionId
        // The layer URL is built with tile x 1, y 2, zoom 3 and the current session id, so each
        // session gets its own layer URL.
        assertEquals(listOf("https://fleet.example/avl_render/1_2_3/$sessionId.png"), map.layers.map { it.urlProvider.formatUrl(1, 2, 3) })
        activity.row(0).performClick()
        idle()
        activity.row(1).performClick()
        // Selecting the geofence at row 1 of the expanded group moves the camera to that point at
        // zoom 16.
        assertEquals(listOf(55.8, 37.6, 16.0), map.cameraPosition.let { listOf(it.target.latitude, it.target.longitude, it.zoom.toDouble()) })
    }

    @Test
    fun selectingTellsTheParent() {
        val (activity, host) = open()
        // Loading reports the two groups once, before any click.
        assertEquals(listOf("loaded 2"), host.events)
        activity.row(0).performClick()
        idle()
        activity.row(2).performClick()
        // Expanding the first group reports it, and selecting its geofence at row 2 reports that
        // geofence.
        assertEquals(listOf("loaded 2", "group Depots", "geofence South depot"), host.events)
    }

    @Test
    fun aReloadRestoresTheSavedGroupAtItsOwnRow() {
        val (activity, host) = open()
        activity.row(1).performClick()
        idle()
        // Asks for the saved selection to be scrolled to on the next load.
        host.list.requestSelectionScroll(true)
        // Reloads with only the group rows, which is what a fresh load would deliver.
        host.list.onGeoFencesLoaded(adapter(activity).getVisibleItems().filter { it.isParent }.map { it.parent!! })
        // The selected group stays on its own row 1, not on a row shifted by the reload.
        assertEquals(1, adapter(activity).selectedPosition)
    }

    @Test
    fun pendingGeoFenceSelectsTheLastMatchingItemOnce() {
        val (activity, host) = open()
        val group = { id: Long, resource: Long -> GeofenceGroupModel(id, resource, "G$id", null, emptyList()) }
        host.list.preselectGeoFence(GeoFence(7, "Seven", 1))
        host.list.onGeoFencesLoaded(listOf(group(7, 1), group(7, 2), group(7, 1)))
        // Of the three groups, the selection lands on position 2, the last match.
        assertEquals(2, adapter(activity).selectedPosition)
        host.list.onGeoFencesLoaded(listOf(group(7, 1)))
        assertEquals(2, adapter(activity).selectedPosition)
        // The second load keeps the selection, and the parent heard about the preselected geofence
        // only once.
        assertEquals(1, host.events.count { it == "geofence Seven" })
    }

    @Test
    fun accessMissingFromTheMapCountsAsNone() {
        val (activity, host) = open()
        val listener = adapter(activity).listener!!
        val depots = adapter(activity).getVisibleItems()[0].parent!!
        listener.onShowDescriptionClicked(depots)
        // The group's own resource is in the access map, so the details allow editing.
        assertTrue(host.details!!.canEdit)
        // A copy with resource 9 has no access entry, and that counts as no edit right.
        listener.onShowDescriptionClicked(depots.copy(resourceId = 9))
        assertFalse(host.details!!.canEdit)
        host.list.clearResourcesWithAccess()
        listener.onShowDescriptionClicked(depots)
        assertFalse(host.details!!.canEdit)
        // Clearing the access map also removes the right, while the description still comes
        // through.
        assertEquals("Company depots", host.details!!.description)
    }

    @Test
    fun searchIgnoresCaseAndSurvivesReload() {
        val (activity, host) = open()
        // The query goes in through showToastMessage; mixed case still matches Customers.
        host.list.showToastMessage("cUsT")
        awaitCount(activity, 1)
        // Only the single matching group is visible, so every row has a parent; Depots 2 is added
        // with the reload.
        host.list.onGeoFencesLoaded(adapter(activity).getVisibleItems().map { it.parent!! } + GeofenceGroupModel(5, 1, "Depots 2", null, emptyList()))
        awaitCount(activity, 1)
        // The filter is applied again after the reload, and Depots 2 does not match it.
        assertEquals("Customers", adapter(activity).getVisibleItems()[0].parent!!.name)
    }

    @Test
    fun circleAndPolygonContainPointsInsideOnly() {
        val circle = GeoFenceDetails(1, 1, "c", null, GeoFenceDetails.CIRCLE, listOf(Position(55.8, 37.6)), 500.0)
        // A degree of latitude is about 111 km, so 0.003 is about 334 m, inside the 500 m radius,
        // and 0.006 is about 667 m, outside it.
        assertTrue(circle.contains(Position(55.803, 37.6)))
        assertFalse(circle.contains(Position(55.806, 37.6)))
        // An L shape: its notch is outside though within the bounding box.
        val l = listOf(Position(0.0, 0.0), Position(0.0, 2.0), Position(1.0, 2.0), Position(1.0, 1.0), Position(2.0, 1.0), Position(2.0, 0.0))
        val polygon = GeoFenceDetails(2, 1, "p", null, GeoFenceDetails.POLYGON, l)
        assertTrue(polygon.contains(Position(0.5, 1.5)))
        assertTrue(polygon.contains(Position(1.5, 0.5)))
        // Point (1.5, 1.5) lies in the notch between the arms, which a bounding-box check would
        // wrongly count as inside.
        assertFalse(polygon.contains(Position(1.5, 1.5)))
    }
}
