package ag

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import base.MvpFragment
import com.bluelinelabs.conductor.Controller
import mvp.BaseView
import mvp.Presenter
import ui.hideKeyboard

/** Makes the presenter of a [BaseMvpFragment] screen. */
interface PresenterFactory<P> {
    fun createPresenter(): P
}

/**
 * A presenter screen with a state [S] kept while the controller lives (made by [createState]);
 * the presenter comes from the feature component [getComponent]. [onViewReady] runs once the
 * presenter has the view.
 */
abstract class BaseMvpFragment<V : BaseView, P : Presenter<V>, S : Any> : MvpFragment<V, P> {

    constructor() : super()

    constructor(args: Bundle) : super(args)

    protected var state: S? = null
        private set

    /** The parent controller, when this screen sits in another's child router. */
    val parentFragment: Controller? get() = parentController

    init {
        addLifecycleListener(object : LifecycleListener() {
            override fun postCreateView(controller: Controller, view: View) {
                onViewReady(view)
            }
        })
    }

    abstract fun getComponent(): PresenterFactory<P>

    abstract fun createState(): S

    abstract fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View

    override fun createPresenter(): P = getComponent().createPresenter()

    /** Kept as the target controller, so Conductor restores the link with the controllers. */
    fun setHostListener(listener: Controller) {
        targetController = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        if (state == null) state = createState()
        return onCreateContentView(inflater, container, savedViewState)
    }

    override fun onDestroyView(view: View) {
        onDestroyContentView(view)
        super.onDestroyView(view)
    }

    open fun onDestroyContentView(contentView: View) {}

    open fun onViewReady(contentView: View) {}

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        onAttachActivity(activity!!)
    }

    open fun onAttachActivity(activity: Activity) {}

    /** The user touched the screen: a search field's keyboard gives way to it. */
    protected fun onUserInteraction() {
        activity?.hideKeyboard()
    }
}
