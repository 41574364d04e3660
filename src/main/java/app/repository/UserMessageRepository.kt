/*
 * Reads user messages for a unit with a filter and force flag, and saves a typed message whose
 * text may be null.
 */
package app.repository

import com.jalberix.wialon.domain.entities.UserMessage

interface UserMessageRepository {
    fun getUserMessages(force: Boolean, unitId: Long, filter: String): List<UserMessage?>?
    fun saveUserMessage(type: Int, unitId: Long, text: String?)
}
