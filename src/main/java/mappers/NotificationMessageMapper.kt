/*
 * Converts remote notification messages into NotificationMessageData records tied to a given
 * account.
 */
package mappers

import com.jalberix.wialon.data.repository.notification.NotificationMessageData
import com.jalberix.wialon.remote.model.NotificationMessage

/**
 * Sets the first field to "" and the seventh to null; a null unitId, text, notificationName or
 * time throws.
 */
fun NotificationMessage.toNotificationMessageData(accountId: Long): NotificationMessageData {
    return NotificationMessageData(
        "",
        accountId,
        unitId!!,
        text!!,
        notificationName!!,
        time!!,
        null,
        latitude,
        longitude,
    )
}

/**
 * Maps in iteration order and stops at the first message that throws.
 */
fun Collection<NotificationMessage>.toNotificationMessageDataList(accountId: Long): List<NotificationMessageData> {
    return map { it.toNotificationMessageData(accountId) }
}
