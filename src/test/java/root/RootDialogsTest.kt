/*
 * Drives the dialogs that RootController opens in MainActivity by calling its show methods
 * directly, then reads or clicks the latest AlertDialog that Robolectric recorded. The helpers
 * idle the main looper after fetching a dialog and after each click, so follow-up dialogs and
 * started activities exist before the next assertion. The checks cover message text and links,
 * button labels, the expiry wording for 1, 3 and 0 days, the rule that enables the feedback
 * button, and the intents the positive buttons start.
 */
package root

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.jalberix.wialon.App
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_client.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The root dialogs as RootController shows them in MainActivity, and what their buttons do. */
@RunWith(RobolectricTestRunner::class)
class RootDialogsTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own freshly resumed
     * activity.
     */
    private val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * This is a getter, so each use reads the current first back stack entry rather than a value
     * captured at construction.
     */
    private val root get() = activity.router.backstack.first().controller as RootController

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * This returns whichever dialog was shown last, so it must be called right after the show or
     * click that opened the wanted dialog; it idles the looper before returning.
     */
    private fun latest() = (ShadowDialog.getLatestDialog() as AlertDialog).also { idle() }

    /**
     * Reads the standard message view that AlertDialog fills from its message. The !! fails the
     * test if the dialog has no such view.
     */
    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun AlertDialog.click(which: Int) {
        getButton(which).performClick()
        idle()
    }

    @Test
    fun serverMessageWithLinksShowsOnStart() {
        // No show method is called here: the message is expected to appear from start-up alone,
        // once the queued work has run.
        idle()
        val dialog = latest()
        assertTrue(dialog.message().startsWith("Maintenance tonight"))
        // A non-empty urls array means the message view holds URLSpans, so the links in the text
        // are clickable.
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.urls.isNotEmpty())
    }

    @Test
    fun messageWithShowAllHasBothActions() {
        root.showMessageWithActions(com.jalberix.wialon.domain.entities.UserMessage(7, null, "text", true))
        val dialog = latest()
        assertEquals("Show all", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).text)
        // The label is compared in upper case, so the check holds whether the text reads "OK" or
        // "Ok".
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString().uppercase())
    }

    @Test
    fun accountExpiryUsesTheDaysPlural() {
        root.showAccountExpiry(1)
        // These cover the three wordings: 1 gives the singular, 3 the plural, and 0 a separate
        // "today" sentence.
        assertEquals("Your account expires in 1 day.", latest().message())
        root.showAccountExpiry(3)
        assertEquals("Your account expires in 3 days.", latest().message())
        root.showAccountExpiry(0)
        assertEquals("Your account expires today.", latest().message())
    }

    @Test
    fun rateLikeFallsBackToTheStorePageAndNeedsWorkAsksForFeedback() {
        root.showRatingDialog()
        // The negative button of the rating dialog is expected to lead straight to a feedback
        // dialog with a text field.
        latest().click(DialogInterface.BUTTON_NEGATIVE)
        val feedback = latest()
        val submit = feedback.getButton(DialogInterface.BUTTON_POSITIVE)
        // Only non-blank text enables submit. The button starts disabled, three spaces leave it
        // disabled, and real text enables it.
        assertFalse(submit.isEnabled)
        val input = feedback.findViewById<EditText>(R.id.input)!!
        input.setText("   ")
        assertFalse(submit.isEnabled)
        input.setText("Needs dark mode")
        assertTrue(submit.isEnabled)
        feedback.click(DialogInterface.BUTTON_POSITIVE)
        // The recorded sends are triples, and the third part of the only entry is expected to be
        // the typed text.
        val sent = App.get(activity).appComponent.sessionComponent.userMessages.sent
        assertEquals("Needs dark mode", sent.single().third)

        root.showRatingDialog()
        latest().click(DialogInterface.BUTTON_POSITIVE)
        // Five seconds of looper time let delayed work posted by the positive button run before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5))
        val intent = shadowOf(activity).nextStartedActivity
        assertTrue(intent.data.toString().endsWith("details?id=com.jalberix.wialon_client"))
    }

    @Test
    fun surveyOpensItsPageAndPermissionOpensNotificationSettings() {
        root.showSurveyDialog()
        latest().click(DialogInterface.BUTTON_POSITIVE)
        val app = shadowOf(activity.application)
        assertEquals("https://survey.example/fleet-client", app.nextStartedActivity.data.toString())
        root.showNotificationPermissionDialog()
        latest().click(DialogInterface.BUTTON_POSITIVE)
        val settings = app.nextStartedActivity
        // The permission button opens the app's notification settings and names this package in
        // EXTRA_APP_PACKAGE.
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        assertEquals(activity.packageName, settings.getStringExtra(android.provider.Settings.EXTRA_APP_PACKAGE))
    }
}
