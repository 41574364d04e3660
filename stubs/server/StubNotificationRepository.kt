/*
 * Holds messages and templates in plain lists, and each query filters or sorts them afresh, with
 * an empty type meaning all types. Message ids are compared as strings, so the range in
 * syncMessages follows text order: "10" sorts before "9".
 */
package server

import app.repository.NotificationRepository
import com.jalberix.wialon.domain.entities.NotificationMessage
import com.jalberix.wialon.domain.entities.NotificationTemplate

/**
 * Stand-in for the fleet server's notification messages and templates: seeded from the data
 * file's "notifications", then kept and changed in memory. A message's type is its notification
 * name.
 */
class StubNotificationRepository(server: FleetServer) : NotificationRepository {

    private val messages = server.list("notifications").map {
        NotificationMessage(
            it.getString("id"), it.getLong("unitId"), it.getString("unitName"), it.getString("notificationName"),
            it.getString("text"), it.getLong("time"), it.optString("status", "unread")
        )
    }.toMutableList()
    private var enabled = true
    private var type = ""

    override val templates = mutableListOf<NotificationTemplate?>()

    override val messageIds: List<String?> get() = messages.map { it.id }

    override fun getMessageTypes() = messages.map { it.notificationName }.distinct()

    override fun deleteMessages(type: String) {
        messages.removeAll { it.notificationName == type }
    }

    override fun clearAllMessages() = messages.clear()

    override fun getMessagesByType(type: String) =
        messages.filter { type.isEmpty() || it.notificationName == type }.sortedByDescending { it.time }

    override fun updateMessageStatus(messageId: String, unitName: String, newStatus: String) {
        messages.replaceAll { if (it.id == messageId && it.unitName == unitName) it.copy(status = newStatus) else it }
    }

    override fun getMessagesPage(type: String, pageSize: Int) = getMessagesByType(type).take(pageSize)

    override fun getMessagesByUnit(unitId: Int?) = messages.filter { unitId == null || it.unitId == unitId.toLong() }

    override fun setNotificationsEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun markMessageRead(type: String, messageId: String, text: String) {
        messages.replaceAll { if (it.id == messageId && it.notificationName == type) it.copy(status = "read") else it }
    }

    /** Messages of units outside the given (unit, group) pairs are dropped. */
    override fun updateGroups(groupIds: List<Pair<Long, Long>>) {
        val units = groupIds.map { it.first }.toSet()
        messages.removeAll { it.unitId !in units }
    }

    override fun getRecentMessages(type: String, count: Int) = getMessagesByType(type).take(count)

    override fun saveMessage(messageEntry: NotificationMessage?) {
        messageEntry?.let { messages.add(it) }
    }

    override fun saveTemplates(templates: List<NotificationTemplate>) {
        this.templates.clear()
        this.templates.addAll(templates)
    }

    /** Messages of [type] outside the ids from [startId] to [endId] are dropped. */
    override fun syncMessages(type: String, startId: String, endId: String) {
        messages.removeAll { it.notificationName == type && (it.id < startId || it.id > endId) }
    }

    override fun updateTemplate(dataItem: NotificationTemplate?, isEnabled: Boolean): NotificationTemplate? {
        val index = templates.indexOf(dataItem)
        if (index < 0 || dataItem == null) return null
        return dataItem.copy(isEnabled = isEnabled).also { templates[index] = it }
    }

    override fun updateMessageGroups(notificationType: String, groupIds: List<Pair<Long, Long>>) {
        val units = groupIds.map { it.first }.toSet()
        messages.removeAll { it.notificationName == notificationType && it.unitId !in units }
    }

    override fun addTemplate(template: NotificationTemplate?) {
        templates.add(template)
    }

    /** Each pair is (unit id, message time). */
    override fun deleteMessage(messages: List<Pair<Long, Long>>) {
        this.messages.removeAll { message -> messages.any { it.first == message.unitId && it.second == message.time } }
    }

    override fun hasMessages() = enabled && messages.isNotEmpty()

    override fun removeTemplate(template: NotificationTemplate?) {
        templates.remove(template)
    }

    override fun setMessageType(type: String) {
        this.type = type
    }

    override fun saveTemplate(template: NotificationTemplate?) {
        val index = templates.indexOfFirst { it?.id == template?.id }
        if (index >= 0) templates[index] = template else templates.add(template)
    }

    override fun clearTemplates() = templates.clear()
}
