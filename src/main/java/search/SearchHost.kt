package search

/** A screen whose content a search host can refresh. */
interface SearchHost {
    interface Listener {
        fun onRefresh()
    }
}
