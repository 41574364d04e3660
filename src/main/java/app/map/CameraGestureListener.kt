package app.map

interface CameraGestureListener {
    /**
     * Registered through BaseMapView.setOnCameraGestureListener and carries no arguments.
     */
    fun onCameraGesture()
}
