package feedback

import statistics.StatisticsManager

/** The feedback flow's steps, reported as statistics events. */
object Feedback {
    fun onFaqOpened() = StatisticsManager.instance.sendEvent("faq_opened")

    fun onTopicSelected(topic: String) = StatisticsManager.instance.sendEvent("feedback_topic_$topic")
}
