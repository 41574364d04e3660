package base

import android.os.Bundle
import android.view.View
import com.bluelinelabs.conductor.Controller
import controller.BaseDialogFragment
import mvp.BaseView
import mvp.Presenter

/**
 * A controller with a presenter: made by [createPresenter] on first use, given this controller as
 * its view while the view exists, destroyed with the controller.
 */
abstract class MvpFragment<V : BaseView, P : Presenter<V>> : BaseDialogFragment {

    constructor() : super()

    constructor(args: Bundle) : super(args)

    private var presenterInstance: P? = null

    val presenter: P
        get() = presenterInstance ?: createPresenter().also { presenterInstance = it }

    abstract fun createPresenter(): P

    init {
        addLifecycleListener(object : LifecycleListener() {
            @Suppress("UNCHECKED_CAST")
            override fun postCreateView(controller: Controller, view: View) {
                presenter.attachView(this@MvpFragment as V)
            }

            override fun preDestroyView(controller: Controller, view: View) {
                presenter.detachView()
            }

            override fun postDestroy(controller: Controller) {
                presenterInstance?.destroy()
            }
        })
        createCallbacks()?.let { addLifecycleListener(it) }
    }
}
