package presentation

import android.content.Context
import com.jalberix.wialon.domain.entities.NotificationType
import com.jalberix.wialon.domain.entities.NotificationType.ALARM
import com.jalberix.wialon.domain.entities.NotificationType.DOWNTIME
import com.jalberix.wialon.domain.entities.NotificationType.GEOFENCE
import com.jalberix.wialon.domain.entities.NotificationType.SPEEDING
import com.jalberix.wialon.domain.entities.NotificationType.SPEED_GIS
import com.jalberix.wialon_client.R

/** The readable name of each notification type. */
object NotificationTypeLabels {
    fun labelOf(context: Context, type: NotificationType): String = context.getString(
        when (type) {
            SPEEDING -> R.string.notification_type_speeding
            GEOFENCE -> R.string.notification_type_geofence
            ALARM -> R.string.notification_type_alarm
            SPEED_GIS -> R.string.notification_type_speed_gis
            DOWNTIME -> R.string.notification_type_downtime
        }
    )
}
