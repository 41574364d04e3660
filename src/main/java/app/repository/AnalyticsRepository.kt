/*
 * Declares the single sink that analytics events are logged to.
 */
package app.repository

import com.jalberix.wialon.domain.entities.AnalyticsEvent

interface AnalyticsRepository {
    fun logEvent(event: AnalyticsEvent)
}
