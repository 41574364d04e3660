package transitions

import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.view.ViewGroup

/** The platform's transitions under the names the dialogs use. */
typealias Transition = android.transition.Transition
typealias BoundsTransition = ChangeBounds

object Transitions {
    fun beginDelayedTransition(root: ViewGroup, transition: Transition) =
        TransitionManager.beginDelayedTransition(root, transition)
}
