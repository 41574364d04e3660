/*
 * Turns each incoming push message into a system notification that opens MainActivity when tapped.
 * onCreate injects the service from the app's push subcomponent before any message is handled.
 * onMessageReceived registers the channel, then posts the notification under an id derived from
 * the message's notification name. A later message with the same name replaces the earlier
 * notification, and its PendingIntent picks up the new extras.
 */
package com.jalberix.wialon.pushes

import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.component.ComponentProvider
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_client.R

/**
 * Posts each received message as a system notification. Its tap opens MainActivity with the
 * message's notification name, so the root opens the notification history; messages with the same
 * name share one notification.
 */
class FirebasePushService : FirebaseMessagingService() {

    override fun onCreate() {
        // The cast throws ClassCastException if the Application does not implement
        // ComponentProvider.
        super.onCreate()
        (application as ComponentProvider).getPushSubcomponent().build().injectFirebaseService(this)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val name = message.data["notification_name"]
        // This id is also the PendingIntent request code. A missing name gives null.hashCode(),
        // which is 0, so all messages without a name share one notification.
        val id = name.hashCode()
        val intent = Intent(this, MainActivity::class.java).putExtra("notification_name", name)
        val manager = NotificationManagerCompat.from(this)
        // The channel is registered before every notify, so it exists on first use. Registering an
        // existing channel id again does not reset its importance, and below Android O the call
        // does nothing.
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(getString(R.string.section_notifications))
                .build()
        )
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, so a tap opens the newest name. FLAG_IMMUTABLE is required on recent
        // Android versions, and auto-cancel removes the notification once it is tapped.
        manager.notify(
            id,
            NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_units)
                .setContentTitle(message.notification?.title)
                .setContentText(message.notification?.body)
                .setContentIntent(
                    PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                )
                .setAutoCancel(true)
                .build()
        )
    }

    companion object {
        private const val CHANNEL_ID = "notifications"
    }
}
