package app.map

interface PointLongClickListener {
    /**
     * visibleZoom is an Int, while MapView2.getZoom returns a Float.
     */
    fun onPointLongClick(lat: Double, lng: Double, visibleZoom: Int)
}
