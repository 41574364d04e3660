package viewstate

import mvp.BaseView
import mvp.Presenter
import state.BaseViewState

/** A screen that keeps a view state of type [VS]; [ViewStateCallbacks] saves and binds it. */
interface ViewStateHolder<V : BaseView, P : Presenter<V>, VS : BaseViewState<V>> {
    fun setRestoringViewState(restoringViewState: Boolean)
    fun onViewStateInstanceRestored(instanceStateRetained: Boolean)
    fun setViewState(viewState: VS)
    fun getViewState(): VS?
    /** The state a new screen starts with; none by default. */
    fun createViewState(): VS? = null
}
