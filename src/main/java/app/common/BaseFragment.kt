/*
 * Base for MVP fragments hosted by MainActivity. It gives subclasses the activity's dependency
 * component, toasts, snackbars, full-screen dialog controllers and a connectivity check. When the
 * view is created it schedules hiding the soft keyboard and adds the subclass's optional listener
 * to the activity's listener registry. When the view is destroyed it removes that same listener,
 * so registration follows the view's lifetime.
 */
package app.common

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.annotation.StringRes
import app.component.AppComponent
import base.MvpFragment
import com.jalberix.wialon.presentation.MainActivity
import controller.BaseDialogFragment
import mvp.BaseView
import mvp.Presenter

abstract class BaseFragment<V : BaseView, P : Presenter<V>> : MvpFragment<V, P> {

    constructor() : super()

    constructor(args: Bundle) : super(args)

    /**
     * Resolved on first access and then cached; throws if the fragment has no activity at that
     * moment, and assumes the host is MainActivity.
     */
    val appComponent: AppComponent by lazy {
        activity?.let { (it as MainActivity).getAppComponent() } ?: throw IllegalStateException("Not attached to Activity")
    }

    private fun hideKeyboard(fragment: BaseFragment<*, *>) {
        try {
            val inputManager = fragment.activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(fragment.view?.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

    /**
     * Subclasses override this to receive registry events; it is read in both onViewCreated and
     * onViewDestroyed, so it should return the same instance each time for the removal to match
     * the addition.
     */
    protected open val listener: Listener? = null

    override fun onViewDestroyed(view: View) {
        super.onViewDestroyed(view)
        listener?.let {
            (activity as? MainActivity)?.listenerRegistry?.removeListener(it)
        }
    }

    /**
     * Returns an empty string instead of failing when resources are unavailable.
     */
    fun getStringRes(@StringRes resID: Int) =
            resources?.getString(resID) ?: ""

    fun hideKeyboardDelayed() {
        // Delayed by 50 ms through the view's message queue, so it runs after the current layout
        // pass; nothing runs if the view is null.
        view?.postDelayed({ hideKeyboard(this) }, 50)
    }

    /**
     * Does nothing, without notice, when the fragment is detached or no active connected network
     * is reported.
     */
    fun runIfConnected(function: () -> Unit) {
        activity?.let {
            if (isNetworkAvailable(it)) {
                function.invoke()
            }
        }
    }

    fun showMessage(message: String) {
        (activity as? MainActivity)?.showToast(message)
    }

    fun showFullScreen(controller: BaseDialogFragment, fullscreen: Boolean = true) {
        activity?.let {
            (it as MainActivity).showController(controller, fullscreen)
        } ?: throw IllegalStateException("Not attached to Activity")
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        hideKeyboardDelayed()
        listener?.let {
            (activity as? MainActivity)?.listenerRegistry?.addListener(it)
        }
    }

    /**
     * Requires an attached MainActivity; throws otherwise.
     */
    fun showNotification(message: String) {
        (activity!! as MainActivity).showSnackbar(message)
    }

}
