package events

/** Session-wide events a presenter can subscribe to. */
enum class SessionEvent { SESSION_RESTORED, UNIT_UPDATE }

/** Subscriptions to [SessionEvent]s; [subscribe] gives the id [unsubscribe] takes. */
interface EventSubscriber {
    fun subscribe(event: SessionEvent, onEvent: () -> Unit): String
    fun unsubscribe(id: String)
}

/** The app's session events: each subscription keeps its handler until it is dropped. */
class SessionEvents : EventSubscriber {
    private val handlers = mutableMapOf<String, Pair<SessionEvent, () -> Unit>>()
    private var nextId = 0

    override fun subscribe(event: SessionEvent, onEvent: () -> Unit) = (nextId++).toString().also { handlers[it] = event to onEvent }

    override fun unsubscribe(id: String) {
        handlers.remove(id)
    }

    /** Runs the handlers subscribed to [event]. */
    fun publish(event: SessionEvent) {
        handlers.values.filter { it.first == event }.forEach { it.second() }
    }
}
