package app.map

interface MarkerClickListener {
    /**
     * No argument, so the callback does not say which marker was clicked.
     */
    fun onClick()
}
