package viewstate

import android.os.Bundle
import android.view.View
import com.bluelinelabs.conductor.Controller
import controller.BaseDialogFragment
import mvp.BaseView
import mvp.Presenter
import state.BaseViewState

/**
 * Gives the holder its view state when the view is made, binds it to the view, and saves and
 * restores it with the controller's view state.
 */
class ViewStateCallbacks<V : BaseView, P : Presenter<V>, VS : BaseViewState<V>>(
    private val holder: ViewStateHolder<V, P, VS>
) : BaseDialogFragment.Callbacks() {

    @Suppress("UNCHECKED_CAST")
    override fun postCreateView(controller: Controller, view: View) {
        val state = holder.getViewState()
        val viewState = state ?: holder.createViewState()?.also { holder.setViewState(it) }
        viewState?.bindView(controller as V, state == null)
    }

    override fun onSaveViewState(controller: Controller, outState: Bundle) {
        holder.getViewState()?.saveState(outState)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onRestoreViewState(controller: Controller, savedViewState: Bundle) {
        holder.setRestoringViewState(true)
        holder.getViewState()?.restoreState(savedViewState)?.bindView(controller as V, false)
        holder.onViewStateInstanceRestored(false)
        holder.setRestoringViewState(false)
    }
}
