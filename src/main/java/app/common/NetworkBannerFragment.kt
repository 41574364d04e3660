/*
 * Overlay fragment with three banners: a timed error banner, a timed success banner and a
 * no-connection banner. Error and success each keep a main-thread Handler that is created once and
 * reused, and a new message cancels the pending hide. The no-connection banner checks connectivity
 * again after a delay rather than trusting the caller. Every method touching the binding first
 * checks that the view exists.
 */
package app.common

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.jalberix.wialon_client.R
import controller.BaseDialogFragment
import databinding.NetworkBannerBinding
import ui.ViewUtils

class NetworkBannerFragment : BaseDialogFragment() {

    /**
     * Created lazily on first show and reused; pending hide callbacks are cleared before each new
     * post.
     */
    private var errorHandler: Handler? = null
    private var successHandler: Handler? = null
    private lateinit var binding: NetworkBannerBinding

    private fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

    private fun hideErrorLayout() {
        view?.let { ViewUtils.hide(binding.errorLayout) }
    }

    /**
     * onHide runs even when the view is already gone, so the caller's continuation is not lost.
     */
    private fun hideSuccessLayout(onHide: () -> Unit) {
        view?.let { ViewUtils.hide(binding.errorSuccessLayout) }
        onHide.invoke()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        binding = NetworkBannerBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Cancels the pending error hide so it cannot run against a destroyed view.
     */
    override fun onViewDestroyed(view: View) {
        ViewUtils.hide(binding.errorLayout)
        errorHandler?.removeCallbacksAndMessages(null)
        errorHandler = null
        super.onViewDestroyed(view)
    }


    override fun onViewStateRestored(view: View, savedViewState: Bundle) {
        super.onViewStateRestored(view, savedViewState)
    }

    fun hideError() {
        view?.let { ViewUtils.hide(binding.errorLayout) }
        errorHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * A new error replaces the one on screen only when important is true; e.g. a second
     * non-important error while the first is visible is ignored.
     */
    fun showError(error: String,
                  @ColorRes color: Int = R.color.text_critical,
                  important: Boolean = false) {
        view?.let {
            if (binding.errorLayout.visibility != View.VISIBLE || important) {
                val appContext = activity!!.applicationContext
                binding.errorLayout.backgroundTintList = ContextCompat.getColorStateList(appContext, color)
                binding.errorText.setText(error)
                ViewUtils.show(binding.errorLayout)
                if (errorHandler == null) {
                    errorHandler = Handler()
                } else {
                    // Cancelling the earlier hide gives the new message the full 3000 ms.
                    errorHandler?.removeCallbacksAndMessages(null)
                }
                errorHandler?.postDelayed({
                    hideErrorLayout()
                }, 3000)
            }
        }
    }

    /**
     * If the banner cannot be shown, because there is no view or it is already visible, onHide is
     * called at once; otherwise it runs after the 2000 ms hide.
     */
    fun showSuccess(message: String,
                    @ColorRes color: Int,
                    onHide: () -> Unit) {
        if (view != null && binding.errorSuccessLayout.visibility != View.VISIBLE) {
            val appContext = activity!!.applicationContext
            binding.successText.setBackgroundColor(ViewUtils.getColor(appContext, color))
            binding.successText.text = message
            ViewUtils.show(binding.errorSuccessLayout)
            if (successHandler == null) {
                successHandler = Handler()
            } else {
                successHandler?.removeCallbacksAndMessages(null)
            }
            successHandler?.postDelayed({
                hideSuccessLayout(onHide)
            }, 2000)
        } else {
            onHide.invoke()
        }
    }


    /**
     * True waits 10 seconds and then re-checks the network; false hides the banner at once.
     */
    fun showNoConnection(value: Boolean) {
        if (value) {
            // the banner is shown only if the connection is still missing after the delay
            view?.postDelayed({
                updateConnectionBanner()
            }, 10000)
        } else {
            view?.let { ViewUtils.setVisible(value, binding.noConnectionLayout) }
        }
    }


    private fun updateConnectionBanner() {
        view?.let {
            val context = activity!!
            binding.noConnectionLayout.backgroundTintList = ContextCompat.getColorStateList(
                    context.applicationContext,
                    R.color.text_critical)
            binding.noConnectionText.text = resources!!.getString(R.string.alert_no_connection)
            // The banner is visible exactly when no connected active network is reported at that
            // moment.
            ViewUtils.setVisible(!isNetworkAvailable(it.context), binding.noConnectionLayout)
        }
    }


}
