/*
 * Tests RootPresenterImpl against a RootView built as a dynamic proxy that only records calls;
 * each session is seeded from an inline JSON string handed to FleetServer. A resume is simulated
 * by clearing the record and calling onAttach, and the first recorded call names the dialog shown,
 * or null when there is none. Each test walks a sequence of resumes and presenter callbacks to see
 * which dialog comes next.
 */
package root

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import java.lang.reflect.Proxy
import modules.AppModule
import modules.NetworkModule
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.FleetServer
import session.SessionComponent

/** Which root dialog the presenter shows on a resume, from the server's data and the settings. */
@RunWith(RobolectricTestRunner::class)
class RootPresenterTest {

    private val calls = mutableListOf<String>()
    /**
     * Each call is logged by method name, followed by its first Int argument in parentheses when
     * it has one (for example showAccountExpiry(3)). Every call returns null.
     */
    private val view = Proxy.newProxyInstance(RootView::class.java.classLoader, arrayOf(RootView::class.java)) { _, m, args ->
        calls.add(m.name + (args?.firstOrNull { it is Int }?.let { "($it)" } ?: "")); null
    } as RootView

    private fun presenter(data: String): RootPresenterImpl {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Each presenter gets a new SessionComponent on the real application context, with the
        // server answers built from the JSON given.
        val session = SessionComponent(AppModule(context), NetworkModule(FleetServer(JSONObject(data))))
        return RootPresenterImpl(session).also { it.attachView(view) }
    }

    private fun RootPresenterImpl.resume(): String? {
        calls.clear()
        // The log is cleared first, so the returned name belongs to the dialog this resume chose.
        onAttach()
        return calls.firstOrNull()
    }

    @Test
    fun unreadMessageFirstAndShowAllGoesOnToTheNext() {
        val presenter = presenter("""{"userMessages": [{"id": 1, "body": "a", "hasMore": true}, {"id": 2, "body": "b"}]}""")
        assertEquals("showMessageWithActions", presenter.resume())
        calls.clear()
        // The second action on message 1, which has more text, is expected to call showMessage
        // alone. The first action on message 2 settles it, because the next resume goes on to the
        // permission dialog.
        presenter.onMessageSecondAction(1)
        assertEquals(listOf("showMessage"), calls)
        presenter.onMessageFirstAction(2)
        assertEquals("showNotificationPermissionDialog", presenter.resume())
    }

    @Test
    fun expiryWarnedOnceForTheSameDaysLeft() {
        // The expiry is set three days plus one minute ahead. Since toDays rounds down,
        // (3×86,400,000 + 60,000 − elapsed) / 86,400,000 stays at 3 while less than a minute
        // passes.
        val expiresAt = System.currentTimeMillis() + 3 * 86_400_000L + 60_000
        val presenter = presenter("""{"account": {"expiresAt": $expiresAt}}""")
        assertEquals("showAccountExpiry(3)", presenter.resume())
        presenter.onAccountExpiryClicked()
        // Once the warning is clicked, the same 3 days left is not warned again, so the next
        // dialog in line shows instead.
        assertEquals("showNotificationPermissionDialog", presenter.resume())
    }

    @Test
    fun otherRegisteredAppsAreOfferedForRemoval() {
        val presenter = presenter("{}")
        presenter.resume()
        // A second AppModule on the same context writes to the store the presenter reads, as the
        // next resume shows by offering removal.
        val store = modules.AppModule(ApplicationProvider.getApplicationContext()).appPreferences
        val here = com.jalberix.wialon.data.model.item.MobileAppData("com.jalberix.wialon_client", "this phone")
        store.addMobileApp(here)
        store.addMobileApp(here.copy(device = "old phone"))
        assertEquals("showRemoveAppsDialog", presenter.resume())
        // Removal keeps only the entry matching this package and device. With nothing left to
        // offer, and the permission dialog already shown on the first resume, the next resume
        // shows nothing.
        presenter.onRemoveRemoteApps("Fleet Client", here.packageName, here.device)
        assertEquals(listOf(here), store.mobileApps)
        assertEquals(null, presenter.resume())
    }

    @Test
    fun ratingAfterFiveLaunchesThenSurvey() {
        val presenter = presenter("{}")
        val shown = (1..5).map { presenter.resume() }
        // Resumes are counted: the first shows the permission request, the second to fourth show
        // nothing, and the fifth shows rating.
        assertEquals(listOf("showNotificationPermissionDialog", null, null, null, "showRatingDialog"), shown)
        presenter.onRateLater()
        // onRateLater is expected to keep the rating dialog back on the very next resume.
        assertEquals(null, presenter.resume())
        calls.clear()
        presenter.onRateNever()
        // onRateNever asks for feedback at once. Of the nine resumes that follow, exactly one
        // shows the survey, since mapNotNull keeps only the non-null names.
        assertEquals(listOf("showFeedbackDialog"), calls)
        assertEquals(listOf("showSurveyDialog"), (2..10).mapNotNull { presenter.resume() })
        presenter.onSurveyCancel()
        assertEquals(null, presenter.resume())
    }
}
