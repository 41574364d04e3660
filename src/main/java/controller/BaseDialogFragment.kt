package controller

import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import com.bluelinelabs.conductor.Controller

/**
 * The one base controller over Conductor's [Controller]. Besides Conductor's own callbacks it
 * offers the view hooks the screens override: [onViewCreated] after the view is made,
 * [onViewDestroyed] and [onViewStateRestored] for Conductor's onDestroyView / onRestoreViewState.
 */
abstract class BaseDialogFragment : Controller {

    constructor() : super()

    constructor(args: Bundle?) : super(args)

    /** Lifecycle callbacks a subclass hands in through [createCallbacks]. */
    abstract class Callbacks : LifecycleListener()

    init {
        addLifecycleListener(object : LifecycleListener() {
            override fun postCreateView(controller: Controller, view: View) {
                onViewCreated(view)
            }
        })
    }

    open fun createCallbacks(): Callbacks? = null

    open fun onViewCreated(view: View) {}

    open fun onViewDestroyed(view: View) {}

    open fun onViewStateRestored(view: View, savedViewState: Bundle) {}

    fun getString(@StringRes id: Int): String = resources!!.getString(id)

    fun getString(@StringRes id: Int, vararg formatArgs: Any): String = resources!!.getString(id, *formatArgs)

    /** Reloads what the screen shows; the activity calls it on its current controller. */
    open fun refresh() {}

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        onViewDestroyed(view)
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        onViewStateRestored(view, savedViewState)
    }
}
