/*
 * Builds the app's AlertDialogs: link-enabled messages, a yes/no confirmation, a feedback text
 * entry, and rate, survey and update prompts. showLinkedMessage, showConfirmDialog and
 * showMessageWithShowAll display their dialogs immediately; the others return a created but
 * unshown AlertDialog, so the caller must call show(). The rate and survey prompts only pick
 * button labels and pass them to createThreeButtonDialog, which wires the positive, neutral and
 * negative buttons to three callbacks. Every dialog except the confirmation is non-cancelable, so
 * back presses and outside taps leave it open and only a button closes it.
 */
package dialogs

import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.jalberix.wialon_client.R
import root.RootController
import ui.hideKeyboard

/**
 * Shows a simple dialog with "Ok" button.
 *
 *  @param context Context to create the dialog
 *  @param message Dialog's message to be set
 */
fun showLinkedMessage(context: Context,
                      message: String,
                      title: String? = null,
                      onOk: () -> Unit = {}) {
    val spannable = SpannableString(message)
    // Linkify.ALL finds URLs, email addresses and phone numbers in the text and wraps them in
    // clickable spans.
    Linkify.addLinks(spannable, Linkify.ALL)

    AlertDialog.Builder(context).apply {
        // A null title and an empty title both skip setTitle, so the dialog shows no title area.
        if (title?.isNotEmpty() == true) {
            setTitle(title)
        }
        setMessage(spannable)
        setCancelable(false)
        setPositiveButton(android.R.string.ok)
        { _, _ -> onOk() }

    }.create().apply {

        // The message TextView exists only after show(); the safe call skips the link setup if the
        // view is still absent.
        show()

        (findViewById<TextView>(android.R.id.message))?.let {
            // Without this movement method the links are underlined but tapping them does nothing.
            it.movementMethod = LinkMovementMethod.getInstance()
        }
    }
}

fun showConfirmDialog(context: Context,
                      message: String,
                      onYes: () -> Unit = {},
                      onNo: () -> Unit = {}) {
    // This dialog keeps the default cancelable setting, so dismissing it with back or an outside
    // tap runs neither onYes nor onNo.
    AlertDialog.Builder(context, R.style.AlertDialog)
            .setMessage(message)
            .setPositiveButton(context.getString(R.string.yes)) { _, _ -> onYes() }
            .setNegativeButton(context.getString(R.string.no)) { _, _ -> onNo() }
            .show()
}

fun showFeedbackDialog(context: Context,
                       title: String,
                       viewGroup: ViewGroup,
                       onSubmit: (String) -> Unit,
                       onCancel: () -> Unit): AlertDialog {

    val builder = AlertDialog.Builder(context).apply {
        setTitle(title)
        setCancelable(false)
    }

    val dialogView = LayoutInflater
            .from(context)
            .inflate(R.layout.feedback_layout, viewGroup, false)

    val etFeedback = dialogView.findViewById<View>(R.id.input) as EditText

    builder.apply {
        setView(dialogView)
        setPositiveButton(context.getString(R.string.submit))
        { dialogInterface, _ ->
            when {
                // The keyboard is hidden first, only when RootController reports it visible, so it
                // does not stay up after the dialog closes.
                RootController.isKeyboardVisible -> context.hideKeyboard()
            }

            // The text is passed untrimmed, exactly as typed.
            onSubmit(etFeedback.text.toString())
            dialogInterface.dismiss()
        }
        setNegativeButton(context.getString(R.string.cancel))
        { dialogInterface, _ ->
            if (etFeedback.hasFocus() && RootController.isKeyboardVisible) {
                context.hideKeyboard()
            }
            // cancel() closes the dialog from code even though setCancelable(false) blocks user
            // cancellation; onCancel runs afterwards.
            dialogInterface.cancel()
            onCancel()
        }
    }

    // The dialog is created but not shown; the caller owns show() and dismissal.
    val dialog = builder.create()

    etFeedback.addTextChangedListener(object : TextWatcher {

        override fun afterTextChanged(s: Editable) {
            // Submit is enabled only while the text has a non-whitespace character, so "  "
            // disables it and "a" enables it again. Typing can only happen after the dialog is
            // shown, so the button exists by then.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!s.isBlank())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })

    return dialog
}


fun showRateDialog(context: Context,
                   message: String,
                   title: String,
                   onRate: () -> Unit,
                   onRateLater: () -> Unit,
                   onNeedsWork: () ->Unit): AlertDialog {
    // Labels map in order: like_it to positive/onRate, ask_me_later to neutral/onRateLater,
    // needs_work to negative/onNeedsWork.
    val positiveText =  context.getString(R.string.like_it)
    val neutralText = context.getString(R.string.ask_me_later)
    val negativeText = context.getString(R.string.needs_work)

    return createThreeButtonDialog(context,
            message,
            title,
            positiveText,
            neutralText,
            negativeText,
            onRate,
            onRateLater,
            onNeedsWork)
}


fun showSurveyDialog(context: Context,
                     message: String,
                     onSurveyOk: () -> Unit,
                     onSurveyLater: () -> Unit,
                     onSurveyNo: () -> Unit): AlertDialog {
    val positiveText =  context.getString(R.string.yes)
    val neutralText = context.getString(R.string.ask_me_later)
    val negativeText =context.getString(R.string.no)

    // No title is passed, so it defaults to null and the survey dialog has no title.
    return createThreeButtonDialog(context,
            message,
            positiveText = positiveText,
            neutralText = neutralText,
            negativeText = negativeText,
            onPositive = onSurveyOk,
            onNeutral = onSurveyLater,
            onNegative = onSurveyNo)
}

fun showUpdateDialog(context: Context,
                     message: String,
                     title: String,
                     onUpdate: () -> Unit,
                     onSkipThisVersion: () -> Unit): AlertDialog {
    // Offers only positive and neutral buttons, with no negative. Because it is non-cancelable,
    // the user must pick one of the two.
    return AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(context.getString(R.string.update))
            { _, _ -> onUpdate() }
            .setNeutralButton(context.getString(R.string.skip_this_version))
            { _, _ -> onSkipThisVersion() }
            .create()
}

/**
 * Shows a simple dialog with two buttons.
 *
 *  @param context Context to create the dialog
 *  @param message Dialog's message to be set
 */
fun showMessageWithShowAll(context: Context,
                           message: String,
                           title: String?,
                           onOk: () -> Unit,
                           onShowAll:() -> Unit
                           ) {
    // Follows the same link setup as showLinkedMessage, plus a neutral Show all button that runs
    // onShowAll.
    val spannable = SpannableString(message)
    Linkify.addLinks(spannable, Linkify.ALL)

    AlertDialog.Builder(context).apply {
        if (title?.isNotEmpty() == true) {
            setTitle(title)
        }
        setMessage(spannable)
        setCancelable(false)
        setPositiveButton(android.R.string.ok)
        { _, _ -> onOk() }
        setNeutralButton(context.getString(R.string.show_all))
        { _, _ -> onShowAll() }

    }.create().apply {

        show()

        (findViewById<TextView>(android.R.id.message))?.let {
            it.movementMethod = LinkMovementMethod.getInstance()
        }
    }
}

/**
 * Returns a created, unshown, non-cancelable dialog. Each button dismisses the dialog after
 * running its callback, and a callback left at its default does nothing.
 */
@Suppress("SameParameterValue")
private fun createThreeButtonDialog(context: Context,
                                     message: String,
                                     title: String? = null,
                                     positiveText: String,
                                     neutralText: String,
                                     negativeText: String,
                                     onPositive: () -> Unit = {},
                                     onNeutral: () -> Unit = {},
                                     onNegative: () -> Unit = {}) : AlertDialog {
    return AlertDialog.Builder(context).apply {
        if (title?.isNotEmpty() == true) {
            setTitle(title)
        }

        setMessage(message)
        setCancelable(false)
        setPositiveButton(positiveText) { _, _ -> onPositive() }
        setNeutralButton(neutralText) { _, _ -> onNeutral() }
        setNegativeButton(negativeText) { _, _ -> onNegative() }
    }.create()
}
