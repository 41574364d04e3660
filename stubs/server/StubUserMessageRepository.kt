package server

import app.repository.UserMessageRepository
import com.jalberix.wialon.domain.entities.UserMessage

/**
 * Stand-in for the fleet server's user messages: those of the data file's "userMessages", plus the
 * ones the app sends (feedback), kept in memory.
 */
class StubUserMessageRepository(private val server: FleetServer) : UserMessageRepository {

    val sent = mutableListOf<Triple<Int, Long, String?>>()

    override fun getUserMessages(force: Boolean, unitId: Long, filter: String): List<UserMessage?> =
        server.list("userMessages")
            .filter { unitId == 0L || it.optLong("unitId") == unitId }
            .filter { filter.isEmpty() || it.optString("body").contains(filter, ignoreCase = true) }
            .map {
                UserMessage(it.getLong("id"), it.optString("head").ifEmpty { null }, it.optString("body"), it.optBoolean("hasMore"))
            }

    override fun saveUserMessage(type: Int, unitId: Long, text: String?) {
        sent.add(Triple(type, unitId, text))
    }
}
