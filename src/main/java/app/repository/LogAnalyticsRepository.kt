package app.repository

import android.util.Log
import com.jalberix.wialon.domain.entities.AnalyticsEvent

/** Analytics kept in the app's log: no analytics service is part of this build. */
class LogAnalyticsRepository : AnalyticsRepository {
    override fun logEvent(event: AnalyticsEvent) {
        Log.i("Analytics", listOfNotNull(event.name, event.paramName, event.paramValue).joinToString(" "))
    }
}
