package app.dialog

import android.content.Context
import app.common.BaseFragment
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.presentation.MainActivity

// What the video screens call on themselves beyond the base controller.

/** The context of the screen: its activity, null while it has none. */
val Controller.context: Context? get() = activity

/** Shows [message] in the app's error banner. */
fun BaseFragment<*, *>.showError(message: String) {
    (activity as? MainActivity)?.showErrorMessage(message)
}
