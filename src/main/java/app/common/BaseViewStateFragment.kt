/*
 * Adds view-state holding to BaseFragment. The fragment keeps the view state and a restoring flag
 * passed in through the ViewStateHolder methods. It supplies ViewStateCallbacks bound to itself as
 * its lifecycle callbacks. It also offers a clipboard copy confirmed by a snackbar.
 */
package app.common

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_client.R
import controller.BaseDialogFragment
import mvp.BaseView
import mvp.Presenter
import state.BaseViewState
import viewstate.ViewStateCallbacks
import viewstate.ViewStateHolder

abstract class BaseViewStateFragment<V : BaseView, P : Presenter<V>, VS : BaseViewState<V>> : BaseFragment<V, P>, ViewStateHolder<V, P, VS> {

    /**
     * Null until setViewState is called, so getViewState can return null.
     */
    private var viewState: VS? = null
    private var restoringViewState: Boolean = false

    constructor() : super()

    constructor(args: Bundle) : super(args)

    override fun setRestoringViewState(restoringViewState: Boolean) {
        this.restoringViewState = restoringViewState
    }

    /**
     * Intentionally empty; subclasses may override to react after restoration.
     */
    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {}

    override fun setViewState(viewState: VS) {
        this.viewState = viewState
    }

    override fun getViewState(): VS? = viewState

    override fun createCallbacks(): BaseDialogFragment.Callbacks {
        return ViewStateCallbacks(this)
    }

    /**
     * The label becomes the clip's description and copiedText its content; the confirmation
     * snackbar needs an attached MainActivity.
     */
    fun copyToClipboard(copiedText: String, label: String) {
        val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        clipboard?.setPrimaryClip(ClipData.newPlainText(label, copiedText))
        (activity!! as MainActivity).showSnackbar("${activity?.getString(R.string.copied)}")
    }
}
