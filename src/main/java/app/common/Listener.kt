package app.common

/** Receives the events the activity's [ListenerRegistry] dispatches. */
interface Listener {
    fun onEvent(event: Event)
}

/** An app-wide event, named by [name]. */
class Event(val name: String)
