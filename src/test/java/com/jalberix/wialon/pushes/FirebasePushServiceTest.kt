/*
 * Feeds FirebasePushService a message and checks the notification it posts: its title, text and a
 * content intent aimed at MainActivity that carries the notification_name extra. MainActivity is
 * then launched with that same intent and is expected to open navigation section 3 with the
 * notification controller on top.
 */
package com.jalberix.wialon.pushes

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.root.NavigationMenuPanel
import com.jalberix.wialon_client.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import root.RootController

@RunWith(RobolectricTestRunner::class)
class FirebasePushServiceTest {

    @Test
    fun messagePostsANotificationWhoseTapOpensTheNotificationHistory() {
        // setupService creates the service and runs its onCreate before the message arrives.
        val service = Robolectric.setupService(FirebasePushService::class.java)
        service.onMessageReceived(
            RemoteMessage.Builder("fleet")
                .addData("gcm.n.e", "1")
                .addData("gcm.n.title", "Geofence: Depot")
                .addData("gcm.n.body", "Truck 7 entered Depot")
                .addData("notification_name", "Geofence: Depot")
                .build()
        )

        val notification = shadowOf(service.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Geofence: Depot", notification.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString())
        assertEquals("Truck 7 entered Depot", notification.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString())
        // The shadow of the PendingIntent gives back the intent it wraps.
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals("Geofence: Depot", intent.getStringExtra("notification_name"))

        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Launching with the saved intent is expected to select section 3, the notification
        // history.
        assertEquals(3, activity.findViewById<NavigationMenuPanel>(R.id.contentRoot).selectedId)
        val root = activity.router.backstack.first().controller as RootController
        assertEquals("notifications.NotificationController", root.childRouters.single().backstack.last().controller.javaClass.name)
    }
}
