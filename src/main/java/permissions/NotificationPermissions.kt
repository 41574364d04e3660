package permissions

/** Whether the user lets the app show notifications (and so open their history). */
object NotificationPermissions {
    var isEnabled: Boolean = true
}
