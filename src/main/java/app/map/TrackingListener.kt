/*
 * Callback reporting whether tracking is now on or off.
 */
package app.map

interface TrackingListener {
    fun onToggle(tracking: Boolean)
}
