package callbacks

import android.util.Log
import com.bluelinelabs.conductor.Controller

/** Told whether a controller could be opened; a failure is logged. */
class ResultCallback(private val opened: Boolean) : (Controller) -> Unit {
    override fun invoke(controller: Controller) {
        if (!opened) Log.w("ResultCallback", "could not open ${controller.javaClass.simpleName}")
    }
}
