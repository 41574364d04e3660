/*
 * Holds listeners in insertion order and passes each dispatched event to all of them; removal
 * drops the first equal entry.
 */
package app.common

class ListenerRegistry {

    private val listeners = mutableListOf<Listener>()

    fun dispatch(event: Event) {
        listeners.forEach { it.onEvent(event) }
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }
}
