package notification

import modules.NetworkModule

/** The notification history's messages, from the fleet server. */
class NotificationComponent(network: NetworkModule) {
    val messages = network.notifications
}
