package statistics

/**
 * Keeps the FAQ statistics in memory: each event sent (an opened FAQ's text id, ...) and the
 * last rating given to each FAQ.
 */
class StatisticsManager {
    val events = mutableListOf<String>()
    val likes = mutableMapOf<String, Boolean>()

    fun sendEvent(event: String) {
        events.add(event)
    }

    fun sendLike(textId: String, like: Boolean) {
        likes[textId] = like
    }

    companion object {
        val instance = StatisticsManager()
    }
}
