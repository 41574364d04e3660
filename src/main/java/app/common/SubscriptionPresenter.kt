/*
 * Presenter base that tracks event-bus subscriptions per SessionEvent, keeping each id the
 * subscriber returns so it can be undone. Attaching the view subscribes to SESSION_RESTORED once.
 * Detaching drops every subscription, so the next attach subscribes again. destroy cancels the
 * coroutine scope subclasses launch work on.
 */
package app.common

import events.EventSubscriber
import events.SessionEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import mvp.BasePresenter
import mvp.BaseView

open class SubscriptionPresenter<V : BaseView>(
        private val subscriber: EventSubscriber
) : BasePresenter<V>() {

    /**
     * Runs on the main thread; SupervisorJob keeps one failing child from cancelling the others.
     */
    protected val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * At most one subscription per event; the value is the id needed to unsubscribe.
     */
    private var subscriptions = mutableMapOf<SessionEvent, String>()

    var onRestored: () -> Unit = {}

    override fun attachView(view: V) {
        super.attachView(view)
        if (subscriptions[SessionEvent.SESSION_RESTORED] == null) {
            // onRestored is read when the event fires, so a later assignment still takes effect
            subscriptions[SessionEvent.SESSION_RESTORED] = subscriber.subscribe(SessionEvent.SESSION_RESTORED) { onRestored.invoke() }
        }
    }

    override fun detachView() {
        super.detachView()
        unsubscribeAll()
    }

    /**
     * Runs the action immediately only while no subscription for that event exists.
     */
    fun runIfNotSubscribed(event: SessionEvent, onEvent: () -> Unit) {
        if (subscriptions[event] == null) {
            onEvent.invoke()
        }
    }

    /**
     * A second call for an already subscribed event is ignored, so its handler never runs.
     */
    fun subscribe(event: SessionEvent, onEvent: () -> Unit) {
        if (subscriptions[event] == null) {
            subscriptions[event] = subscriber.subscribe(event) { onEvent.invoke() }
        }
    }

    fun unsubscribe(event: SessionEvent) {
        if (subscriptions[event] != null) {
            subscriber.unsubscribe(subscriptions[event]!!)
            subscriptions.remove(event)
        }
    }

    /**
     * Clears the map as well, so later subscribe calls and attachView create fresh subscriptions.
     */
    fun unsubscribeAll() {
        subscriptions.forEach { subscriber.unsubscribe(it.value) }
        subscriptions.clear()
    }

    override fun destroy() {
        super.destroy()
        scope.cancel()
    }

}
