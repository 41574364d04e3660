/*
 * Starts other apps for sharing text, opening links and the feedback page, and sharing or viewing
 * a PDF file. File sharing turns the path into a content URI through FileProvider. It builds one
 * chooser with send targets and adds every app that can view the PDF as extra entries. URL openers
 * catch and print any failure instead of throwing.
 */
package app.common

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LabeledIntent
import android.net.Uri
import androidx.core.content.FileProvider
import com.jalberix.wialon_client.R
import java.io.File
import java.util.Locale

class ExternalIntents(private val context: Context) {

    /**
     * The feedback_url string holds one format placeholder filled with a language code; Spanish
     * and Russian keep their own code, every other language falls back to English, e.g. a device
     * language of "de" gives the "en" URL.
     */
    private fun getFeedbackUrl(): String {
        val feedbackUrl = context.getString(R.string.feedback_url)
        val language = Locale.getDefault().language
        return when (language) {
            "es", "ru" -> String.format(feedbackUrl, language)
            else -> String.format(feedbackUrl, "en")
        }
    }

    /**
     * Shared base for send and view intents; the read grant lets the receiving app open the
     * content URI.
     */
    private fun createPdfIntent(): Intent {
        val intent = Intent()
        intent.type = "application/pdf"
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return intent
    }

    private fun createSendIntent(fileUri: Uri): Intent {
        return createPdfIntent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_STREAM, fileUri)
        }
    }

    private fun createViewIntent(fileUri: Uri): Intent {
        return createPdfIntent().apply {
            action = Intent.ACTION_VIEW
            data = fileUri
        }
    }

    fun shareLocation(coordinates: String) {
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "")
        sendIntent.putExtra(Intent.EXTRA_TEXT, coordinates)
        // The empty subject is sent explicitly; the chooser is titled with the
        // popup_share_location string.
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.popup_share_location)))
    }

    /**
     * If no app can handle the URL, the exception is printed and swallowed.
     */
    fun openFeedback() {
        try {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(getFeedbackUrl()))
            context.startActivity(browserIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun openUrl(url: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun shareFile(filePath: String) {
        // Uses the package name as the FileProvider authority, so a provider with that authority
        // must be declared and the file must lie in one of its configured paths, or this throws.
        val uri = FileProvider.getUriForFile(context, context.packageName, File(filePath))!!
        val sendIntent = createSendIntent(uri)
        val viewIntent = createViewIntent(uri)
        val chooserIntent = Intent.createChooser(sendIntent, "")
        val packageManager = context.packageManager
        // When no package manager is available nothing is started.
        packageManager?.let {
            // Finds every activity able to view the PDF so each can be offered as a labeled
            // chooser entry with its own label and icon.
            val resInfo = packageManager.queryIntentActivities(viewIntent, 0)
            val intents = mutableListOf<Intent>()
            // offer every app that can open the file alongside the share targets
            resInfo.forEach {
                val packageName = it.activityInfo.packageName
                val intent = createViewIntent(uri)
                intent.component = ComponentName(packageName, it.activityInfo.name)
                intents.add(LabeledIntent(intent, packageName, it.loadLabel(packageManager), it.icon))
            }

            // Initial intents appear in the chooser alongside the ACTION_SEND targets.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toTypedArray())
            // The chooser is started only if something resolves it; otherwise the call ends
            // silently.
            if (chooserIntent.resolveActivity(packageManager) != null) {
                context.startActivity(chooserIntent)
            }
        }
    }

}
