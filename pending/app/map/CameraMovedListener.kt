package app.map

interface CameraMovedListener {
    /**
     * The position is typed Any, so implementations must check its type first.
     */
    fun onCameraMoved(cameraPosition: Any)
}
