/*
 * Stores notification messages and templates, keyed mostly by a String type. Message ids are
 * Strings in most calls, but deleteMessage takes pairs of Longs.
 */
package app.repository

import com.jalberix.wialon.domain.entities.NotificationMessage
import com.jalberix.wialon.domain.entities.NotificationTemplate

/**
 * getMessagesByUnit takes a nullable Int unit id, whereas other interfaces use Long for unit ids.
 */
interface NotificationRepository {
    fun getMessageTypes(): List<String>
    fun deleteMessages(type: String)
    fun clearAllMessages()
    fun getMessagesByType(type: String): List<NotificationMessage>
    fun updateMessageStatus(messageId: String, unitName: String, newStatus: String)
    /**
     * Only a type and a page size are passed, with no offset. The result list and its elements may
     * both be null.
     */
    fun getMessagesPage(type: String, pageSize: Int): List<NotificationMessage?>?
    fun getMessagesByUnit(unitId: Int?): List<NotificationMessage?>

    /**
     * messageIds may be null as a whole and may contain null entries. templates is a non-null
     * mutable list of nullable templates.
     */
    val messageIds: List<String?>?
    val templates: MutableList<NotificationTemplate?>
    fun setNotificationsEnabled(enabled: Boolean)
    fun markMessageRead(type: String, messageId: String, text: String)
    fun updateGroups(groupIds: List<Pair<Long, Long>>)
    fun getRecentMessages(type: String, count: Int): List<NotificationMessage?>?

    fun saveMessage(messageEntry: NotificationMessage?)
    fun saveTemplates(templates: List<NotificationTemplate>)
    /**
     * The range bounds are String ids, in the same form as messageId elsewhere in this interface.
     */
    fun syncMessages(type: String, startId: String, endId: String)
    /**
     * Both the input and the returned template may be null.
     */
    fun updateTemplate(dataItem: NotificationTemplate?, isEnabled: Boolean): NotificationTemplate?
    fun updateMessageGroups(notificationType: String, groupIds: List<Pair<Long, Long>>)
    fun addTemplate(template: NotificationTemplate?)
    /**
     * Each element is a Pair of Longs; both updateGroups and updateMessageGroups use the same
     * Pair-of-Long shape.
     */
    fun deleteMessage(messages: List<Pair<Long, Long>>)
    fun hasMessages(): Boolean
    fun removeTemplate(template: NotificationTemplate?)
    fun setMessageType(type: String)
    fun saveTemplate(template: NotificationTemplate?)
    fun clearTemplates()
}
