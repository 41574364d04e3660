/*
 * Callback notified of a tap on the map, without coordinates.
 */
package app.map

interface MapTapListener {
    fun onMapTap()
}
