/*
 * Drives the FAQ screen by turning UiEvent values into new FaqUiState snapshots, which it
 * publishes through a StateFlow. A load event raises the loading flag and builds a mailto link and
 * a localized feedback page URL from string resources, device data and the optional user name. It
 * then collects FAQ updates from the loader and shows them with an extra entry at the end. Every
 * change replaces the whole state with a modified copy. setUserName must run before the load event
 * for the name to reach the email body.
 */
package settings.faq

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.interactor.FaqLoader
import com.jalberix.wialon.domain.entities.Faq
import com.jalberix.wialon_client.R
import core.Either
import config.BuildInfo
import config.ServerSettings
import failure.FaqError
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import java.util.Locale

class FaqViewModel(
    private val application: Application,
    private val loadFaq: FaqLoader,
) : AndroidViewModel(application) {

    /**
     * These four fields are written only in composeFeedbackEmail, once per load event.
     */
    private var feedbackUrl: String? = null
    private var feedbackEmail: String? = null
    private var appName: String? = null
    private var feedbackBody: String? = null
    /**
     * Read only when the email body is composed, so a name set after loading appears only after
     * the next load.
     */
    private var userName: String? = null

    /**
     * Only the read-only view returned by getUiStateFlow is exposed to callers.
     */
    private val _uiState = MutableStateFlow(FaqUiState())
    private val uiState: StateFlow<FaqUiState> = _uiState.asStateFlow()

    fun getUiStateFlow() = uiState

    fun onEvent(event: UiEvent) {
        when (event) {
            UiEvent.LoadEvent -> initUiState()
            is UiEvent.SendFeedback -> selectFaq(event.faq)
            is UiEvent.Like -> _uiState.value =  uiState.value.copy(like = event.like)
        }
    }

    fun setUserName(name: String?) {
        userName = name
    }

    private fun initUiState() {
        // The flag is raised before the email is built and before collection starts, and it drops
        // on the first result, whether success or error.
        _uiState.value = uiState.value.copy(loading = true)
        composeFeedbackEmail()
        viewModelScope.launch {
            // Collection runs in viewModelScope, so it stops when the view model is cleared, and
            // each emission replaces the shown list.
            loadFaq.observeFaqs().collect { faqEither: Either<FaqError, Map<Int, Faq>> ->
                faqEither.fold(
                    { // error
                        // On error only the loading flag changes, so a list from an earlier
                        // successful emission stays visible.
                        _uiState.value = uiState.value.copy(loading = false)
                        it
                    },
                    { faq ->
                        val faqList: MutableList<Faq> = faq.values.toMutableList()
                        // An entry with id -1 and the problem-not-found text is always appended
                        // last, so after a success the list is never empty, even for an empty map.
                        faqList.add(Faq(-1,"", application.applicationContext.getString(R.string.faq_problem_not_found), ""))
                        _uiState.value = uiState.value.copy(loading = false, faq = faqList)
                        faq
                    }
                )
            }
        }
    }

    private fun buildFeedbackUrl(): String {
        val appContext = application.applicationContext
        val feedbackBaseUrl = appContext.getString(R.string.feedback_url)
        val defaultLang = Locale.getDefault().language
        // Only Spanish and Russian are kept; any other device language, for example de, falls back
        // to en.
        val language = if (defaultLang == "es" || defaultLang == "ru") {
            defaultLang
        } else {
            "en"
        }
        // The resource string serves as a format pattern whose placeholder receives the chosen
        // language code.
        return String.format(feedbackBaseUrl, language)
    }

    private fun composeFeedbackEmail() {
        val appContext = application.applicationContext
        val appName = appContext.getString(R.string.app_name)
        val feedbackUrl = buildFeedbackUrl()

        // Two leading newlines leave room above the template for the user's own text.
        val feedbackBody = StringBuilder("\n\n")
        val stepsTitle: String = """
                        ${appContext.getString(R.string.feedback_when_i_do_the_following)}
                        1.
                        2.
                        3.
                    
                        ${appContext.getString(R.string.feedback_app_behaves_like_this)}
                        
                    
                        ${appContext.getString(R.string.feedback_expected_app_behaviour)}
                        
                    """.trimIndent()
        feedbackBody.append(stepsTitle)
        // Server details are excluded here, so the server line of the diagnostics stays empty.
        appendDiagnostics(application.applicationContext, feedbackBody, userName, false)

        val emailUri = appContext.getString(R.string.feedback_email)
        val appNameToSend = appContext.getString(R.string.feedback_app_name)

        this.feedbackUrl = feedbackUrl
        this.feedbackEmail = emailUri
        this.appName = appNameToSend
        this.feedbackBody = feedbackBody.toString()

        if ((this.feedbackEmail != null) && (this.appName != null) && (this.feedbackBody != null)) {
            // Address, subject and body are each encoded with Uri.encode so spaces, newlines or
            // ampersands inside them cannot break the mailto query.
            _uiState.value = uiState.value.copy(
                emailUri = "mailto:"
                        + Uri.encode(emailUri)
                        + "?subject="
                        + Uri.encode(appNameToSend)
                        + "&body="
                        + Uri.encode(this.feedbackBody)
            )
        }
        this.feedbackUrl?.let { feedbackUrl->
            _uiState.value = uiState.value.copy(documentationUrl = feedbackUrl)
        }
    }

    private fun selectFaq(faq: Faq) {
        // Clearing like on a new selection stops an earlier rating from carrying over to the new
        // entry.
        _uiState.value = uiState.value.copy(
            like = null,
            faqToSend = faq
        )
    }

    companion object {

        /**
         * Returns the installed package's version name, or the fixed text unknown version when the
         * lookup throws.
         */
        private fun getVersionName(context: Context): String {
            var version: String
            try {
                version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: Exception) {
                e.printStackTrace()
                version = "unknown version"
            }
            return version
        }

        /**
         * Appends app name, version and package, Android release with SDK level, device maker,
         * model and device name, then optional user and server lines.
         */
        private fun appendDiagnostics(
            context: Context,
            builder: StringBuilder,
            userName: String?,
            withServer: Boolean
        ) {
            // Stays empty if reading the package name throws, so the rest of the block still
            // builds.
            var packageName = ""
            try {
                packageName = context.packageName
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val application = context.getString(R.string.application)
            val appName = context.getString(R.string.app_name)
            val versionName = getVersionName(context)
            val android = context.getString(R.string.android_version)
            val release = Build.VERSION.RELEASE
            val sdkVersion = Build.VERSION.SDK_INT.toString()
            val device = context.getString(R.string.device)
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            val deviceValue = Build.DEVICE
            var userNameAppendix = ""
            // A null name leaves a blank line where the user entry would be.
            if (userName != null) {
                userNameAppendix = context.getString(R.string.user_name)
                userNameAppendix = userNameAppendix + " - " + userName
            }
            var serverDiagnostics = ""
            if (withServer) {
                serverDiagnostics = context.getString(R.string.server)
                serverDiagnostics =
                    "$serverDiagnostics - ${ServerSettings.getServerName()}(${BuildInfo.getBuildName()})"
            }

            // trimIndent strips the shared leading spaces and the blank first and last lines;
            // inner blank lines remain.
            val diagnostic = (
                "\n                $application - $appName $versionName $packageName\n                                    \n                $android - $release($sdkVersion)\n                                    \n                $device - $manufacturer $model $deviceValue\n                \n                $userNameAppendix\n               \n                $serverDiagnostics\n\n                "
            ).trimIndent()
            builder.append(diagnostic)
        }
    }
}
