package app.map

interface CameraMovedListener {
    /**
     * The position is typed Any? (a placemark's user data), so implementations must check its type first.
     */
    fun onCameraMoved(cameraPosition: Any?)
}
