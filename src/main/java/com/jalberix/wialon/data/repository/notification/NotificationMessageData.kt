/*
 * A notification message as the data layer holds it; status and coordinates are nullable and may
 * be missing.
 */
package com.jalberix.wialon.data.repository.notification

data class NotificationMessageData(
    val id: String,
    val accountId: Long,
    val unitId: Long,
    val text: String,
    val notificationName: String,
    val time: Long,
    val status: String?,
    val latitude: Double?,
    val longitude: Double?,
)
