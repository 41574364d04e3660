package app.map

interface MarkerTapListener {
    /**
     * The data is typed Any? (a placemark's user data), so implementations must check its type first.
     */
    fun onMarkerTap(data: Any?)
}
