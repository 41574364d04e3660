package permissions

import androidx.core.app.NotificationManagerCompat
import com.jalberix.wialon.App

/** Whether the user lets the app show notifications (and so open their history). */
object NotificationPermissions {
    val isEnabled: Boolean
        get() = NotificationManagerCompat.from(App.instance).areNotificationsEnabled()
}
