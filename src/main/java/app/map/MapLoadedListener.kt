package app.map

interface MapLoadedListener {
    /**
     * Registered through MapView2.setOnMapLoadedListener and carries no arguments.
     */
    fun onLoaded()
}
