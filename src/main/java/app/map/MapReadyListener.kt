package app.map

interface MapReadyListener {
    /**
     * No argument: the callback only says that the map is ready.
     */
    fun onMapReady()
}
