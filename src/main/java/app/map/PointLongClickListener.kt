package app.map

interface PointLongClickListener {
    /**
     * visibleZoom is an Int, while BaseMapView.getZoom returns a Float.
     */
    fun onPointLongClick(lat: Double, lng: Double, visibleZoom: Int)
}
