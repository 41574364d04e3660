package navigation

import callbacks.ResultCallback
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler

/** A controller to open over the current screen, with the callbacks told whether it opened. */
class ControllerRequest(val controller: Controller) {
    private var failure: ResultCallback? = null
    private var success: ResultCallback? = null

    fun onFailure(callback: ResultCallback) = apply { failure = callback }

    fun onSuccess(callback: ResultCallback) = apply { success = callback }

    fun finish(opened: Boolean) {
        (if (opened) success else failure)?.invoke(controller)
    }
}

object ControllerRequestFactory {
    fun create(controller: Controller) = ControllerRequest(controller)
}

/** Pushes a request's controller on [router], keeping the screen below it in view. */
class ControllerLauncher(private val router: Router?) {
    fun launch(request: ControllerRequest) {
        val target = router
        if (target == null) {
            request.finish(false)
            return
        }
        target.pushController(
            RouterTransaction.with(request.controller)
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler())
        )
        request.finish(true)
    }
}
