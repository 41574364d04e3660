/*
 * Checks the preference stores that AppModule exposes, built on the Robolectric application, by
 * writing through one store and reading back through the same or another one. Group visibility
 * written through groupVisibility is read back through appSettings, where offline mode and
 * clearing change the result. The other tests cover unit ids and login across a settings reset and
 * logout, the first-run flag tied to the last sync time, per-unit and per-name stream settings,
 * and the mobile apps, session groups and unit selection kept in appPreferences.
 */
package app.repository.prefs

import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.SessionData
import com.jalberix.wialon.data.model.item.MobileAppData
import com.jalberix.wialon.data.repository.StreamCameraData
import com.jalberix.wialon.data.repository.UnitStreamsSettingsData
import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.domain.entities.video.StreamCamera
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import modules.AppModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StoresTest {
    /**
     * JUnit makes a new instance of the class for each test, so each test builds its own AppModule
     * on the Robolectric application.
     */
    private val module = AppModule(RuntimeEnvironment.getApplication())

    @Test
    fun groupVisibilityIsReadBySettingsAndCleared() {
        val settings = module.appSettings
        val groups = module.groupVisibility
        groups.updateGroupVisibility(1, mapOf(Group(7) to true, Group(8) to true))
        // The second update for page 1 names only group 8, as hidden. The expected result
        // afterwards is ids [7] and a page count of 1, even with group 7 also set visible on page
        // 3.
        groups.updateGroupVisibility(1, mapOf(Group(8) to false))
        groups.setGroupVisible(3, 7)
        assertEquals(listOf(7L), settings.getGroupIds(false))
        assertEquals(1, settings.pageCount)
        // Group 7 is still visible at this point, yet with offline mode on getGroupIds(false) is
        // expected to return an empty list.
        settings.isOfflineMode = true
        assertEquals(emptyList<Long>(), settings.getGroupIds(false))
        // Clearing is expected to drop the visible groups and also reset the current group and the
        // selected unit to null.
        groups.clearGroupVisibility()
        assertEquals(emptyList<Long>(), settings.getGroupIds(true))
        assertNull(settings.currentGroupId)
        assertNull(settings.selectedUnit)
    }

    @Test
    fun monitoredUnitsAndSessionSurviveAReset() {
        val settings = module.appSettings
        settings.setGeoFencesVisibility(listOf(4, 5, 6), true)
        // Hiding 5 out of 4, 5, 6 leaves [4, 6] in insertion order. The index of unit 6 is then 1,
        // its position in that list.
        settings.setGeoFencesVisibility(listOf(5), false)
        assertEquals(listOf(4L, 6L), settings.getUnitIds(unitsOnly = true, deep = true))
        assertEquals(1, settings.getUnitIndexById(6))
        settings.setApiKey("key")
        settings.setClusterEnabled(false)
        // After the reset the user is still logged in, and cluster visibility reads true again
        // although clustering was switched off just before.
        settings.resetSettings()
        assertTrue(settings.isLoggedIn)
        assertTrue(settings.isClusterVisible)
        // Logging out with loggedOut = true clears the login flag, but the name passed in still
        // shows up as the current user's name.
        settings.logout("ann", loggedOut = true)
        assertFalse(settings.isLoggedIn)
        assertEquals("ann", settings.currentUser.name)
    }

    @Test
    fun firstRunLastsUntilTheFirstSync() {
        val store = module.unitSettings
        assertNull(store.lastSyncTime)
        assertTrue(store.isFirstRun)
        // Any stored sync time ends the first run. The Int 42 reads back as the Long 42.
        store.setLastSyncTime(42)
        assertEquals(42L, store.lastSyncTime)
        assertFalse(store.isFirstRun)
    }

    @Test
    fun streamSettingsRoundTripPerUnitAndName() {
        val store = module.streamingSettings
        val settings = UnitStreamsSettings(false, mutableListOf(StreamCamera(2, "front", true, null, false)))
        // Unit 9 gets one settings object stored whole, and a second, default one stored under the
        // name "night"; each reads back separately.
        store.setStreamsSettings(9, settings)
        store.saveStreamSettings(9, "night", UnitStreamsSettings())
        assertEquals(settings, store.getStreamsSettings(9))
        assertEquals(UnitStreamsSettings(), store.getStreamSettingsByName(9, "night"))
        // After these writes the states map holds a single entry, unit 9 mapped to true.
        assertEquals(mapOf<Long?, Boolean?>(9L to true), store.getStreamStates())
        // Saving null under a name removes that named entry, so reading it back gives null.
        store.saveStreamSettings(9, "night", null)
        assertNull(store.getStreamSettingsByName(9, "night"))
    }

    @Test
    fun appPreferencesKeepAppsGroupsAndSelection() {
        val prefs = module.appPreferences
        val app = MobileAppData("pkg", "phone")
        prefs.addMobileApp(app)
        // Adding the same app twice keeps one copy. Removal with a newly built but equal value
        // still finds the other app, so matching is by equality, not by identity.
        prefs.addMobileApp(app)
        prefs.addMobileApp(MobileAppData("other", "tablet"))
        prefs.removeMobileApp(MobileAppData("other", "tablet"))
        assertEquals(listOf(app), prefs.mobileApps)
        prefs.saveSession(SessionData("sid", 1), listOf(GroupData(10, listOf(1, 2)), GroupData(11, listOf(3))))
        // Marking group 10 visible brings in its units 1 and 2. Removing unit 2 afterwards leaves
        // only unit 1 in the group unit ids.
        prefs.setVisibleUnits(listOf(10), groups = true)
        prefs.removeUnit(2)
        assertEquals(listOf<Long?>(1), prefs.getGroupUnitIds(true))
        prefs.selectUnit(5)
        // Clearing the selection nulls selectedUnit but keeps lastUnitId at the unit that was
        // selected last, 5.
        prefs.setSelectedUnitId(null)
        assertNull(prefs.selectedUnit)
        assertEquals(5L, prefs.lastUnitId)
        val streams = UnitStreamsSettingsData(camerasList = mutableListOf(StreamCameraData(1)))
        // apply changes the first camera of streams in place before it is stored, so the
        // comparison that follows checks the changed flag too.
        prefs.putStreamsSettings(4, streams.apply { camerasList[0].isMapOnFullScreenVisible = true })
        assertEquals(streams, prefs.getStreamsSettings(4))
    }
}
