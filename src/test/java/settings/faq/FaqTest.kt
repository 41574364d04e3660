/*
 * Drives the FAQ screen inside MainActivity with a Compose test rule, then checks the
 * documentation URL and mailto URI that FaqViewModel derives, apart from the UI. The first test
 * opens settings via the menu panel and waits for the list. It opens one answer, likes it, leaves
 * by the Back icon and by the system back, then follows the mail and documentation entries to
 * their intents. The view model tests swap the default locale for one load and restore it, since
 * the documentation URL depends on it.
 */
package settings.faq

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.interactor.FaqLoader
import app.repository.FaqProvider
import com.jalberix.wialon.domain.entities.Faq
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.root.NavigationMenuPanel
import com.jalberix.wialon_client.R
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import statistics.StatisticsManager

@RunWith(RobolectricTestRunner::class)
class FaqTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun settingsSectionListsFaqsOpensDetailsKeepsLikeAndOpensMailAndDocs() {
        compose.runOnUiThread {
            // Panel calls touch views, so they run on the UI thread. Section 1 is opened with a
            // null second argument.
            compose.activity.findViewById<NavigationMenuPanel>(R.id.contentRoot).selectSection(1, null)
        }
        // The list may appear after a delay, so the test waits up to 5 s for the question text to
        // enter the semantics tree.
        compose.waitUntil(5000) { compose.onAllNodesWithText("Why is my report empty?").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Why are some units missing from the list?").assertExists()
        compose.onNodeWithText("My problem is not listed").assertExists()

        compose.onNodeWithText("Why is a unit's position out of date?").performClick()
        compose.onNodeWithText("The unit last sent its position", substring = true).assertExists()
        // After returning to the list, clicking YES is expected to have stored true for
        // "faq_position_old" in StatisticsManager.likes.
        compose.onNodeWithText("YES").performClick()
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithText("Open the documentation").assertExists()
        assertEquals(true, StatisticsManager.instance.likes["faq_position_old"])
        compose.onNodeWithText("Why is a unit's position out of date?").performClick()
        // System back from an open answer must also return to the list, the same as the Back icon.
        compose.runOnUiThread { @Suppress("DEPRECATION") compose.activity.onBackPressed() }
        compose.onNodeWithText("Open the documentation").assertExists()

        val activity = shadowOf(compose.activity)
        compose.onNodeWithText("My problem is not listed").performClick()
        // The mail intent sits in EXTRA_INTENT of the started intent, and its subject follows the
        // percent-encoded support address.
        val mail = activity.nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertTrue(mail.dataString!!.startsWith("mailto:support%40vendor.example?subject="))
        compose.onNodeWithText("Open the documentation").performClick()
        // The test's default locale is expected to give the English documentation URL.
        assertEquals("https://docs.example/en/mobile-client/", activity.nextStartedActivity.dataString)
    }

    private fun loadedState(language: String, userName: String? = null): FaqUiState {
        val default = Locale.getDefault()
        // Locale.setDefault changes the whole JVM, so the previous default is restored in finally
        // even if loading throws.
        Locale.setDefault(Locale(language))
        try {
            val provider = object : FaqProvider {
                // An empty FAQ map is enough, because these tests read only the derived URLs, not
                // the list.
                override fun getFaqs(): Map<Int, Faq> = emptyMap()
            }
            val viewModel = FaqViewModel(RuntimeEnvironment.getApplication(), FaqLoader(provider))
            viewModel.setUserName(userName)
            viewModel.onEvent(UiEvent.LoadEvent)
            // The state is read right after LoadEvent, so the load is expected to finish before
            // onEvent returns.
            return viewModel.getUiStateFlow().value
        } finally {
            Locale.setDefault(default)
        }
    }

    @Test
    fun documentationUrlKeepsSpanishAndRussianElseEnglish() {
        // Only Russian and Spanish keep their own path; German falls back to English.
        assertEquals("https://docs.example/ru/mobile-client/", loadedState("ru").documentationUrl)
        assertEquals("https://docs.example/es/mobile-client/", loadedState("es").documentationUrl)
        assertEquals("https://docs.example/en/mobile-client/", loadedState("de").documentationUrl)
    }

    @Test
    fun mailtoEncodesSubjectAndBody() {
        val uri = loadedState("en", "Ana & Bob").emailUri
        val body = uri.substringAfter("&body=")
        // The @ in the address is percent-encoded, and spaces in the subject become %20, not +.
        assertTrue(uri.startsWith("mailto:support%40vendor.example?subject=Fleet%20Client%20feedback&body="))
        // The body must hold no raw space, ampersand or newline. Otherwise the & in "Ana & Bob"
        // would begin a new query parameter and cut the body short.
        assertFalse(body.contains(' ') || body.contains('&') || body.contains('\n'))
        // Decoding restores the text: two empty lines, the numbered steps prompt, and the user
        // line with its raw ampersand.
        val text = Uri.decode(body)
        assertTrue(text.startsWith("\n\nWhen I do the following:\n1."))
        assertTrue(text.contains("User - Ana & Bob"))
    }
}
