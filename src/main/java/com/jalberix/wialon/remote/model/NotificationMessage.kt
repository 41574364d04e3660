/*
 * Holds one notification's unit, text, name, time and position, each of which may be null.
 */
package com.jalberix.wialon.remote.model

data class NotificationMessage(
    val unitId: Long?,
    val text: String?,
    val notificationName: String?,
    val time: Long?,
    val latitude: Double?,
    val longitude: Double?,
)
