/*
 * Callback with a single no-argument dismissal notification.
 */
package app.map

interface DismissListener {
    fun onDismiss()
}
