package app.map

interface MapEventListener {
    /**
     * No arguments, so implementations get no map reference from here.
     */
    fun onReady()
}
