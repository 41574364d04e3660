package server

import app.repository.UnitEventRepository
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitEvent
import org.json.JSONObject

/**
 * Stand-in for the fleet server's unit events: a unit's "events" in the data file (id, type, a
 * point's lat/lon, a trip's "track" of points). Marking an event read changes the data.
 */
class StubUnitEventRepository(private val server: FleetServer) : UnitEventRepository {

    private fun events(unitId: Long): List<JSONObject> =
        server.list("units").firstOrNull { it.getLong("id") == unitId }?.optJSONArray("events")
            ?.let { a -> (0 until a.length()).map { a.getJSONObject(it) } } ?: emptyList()

    private fun JSONObject.position() = if (has("lat") && has("lon")) Position(getDouble("lat"), getDouble("lon")) else null

    private fun JSONObject.track() = optJSONArray("track")?.let { a -> (0 until a.length()).mapNotNull { a.getJSONObject(it).position() } }

    override fun getUnitEvents(unitId: Long): List<UnitEvent> =
        events(unitId).map { UnitEvent(it.getInt("type"), it.position(), track = it.track().orEmpty()) }

    override fun setEventRead(eventId: Long, value: Boolean) {
        server.list("units").flatMap { events(it.getLong("id")) }.firstOrNull { it.getLong("id") == eventId }?.put("read", value)
    }

    /** The points of unit [unitId]'s event [eventId]: its track, else its point; null for an unknown event. */
    override fun getEventPositions(id: Long, eventId: Long, unitId: Long): List<Position>? =
        events(unitId).firstOrNull { it.getLong("id") == eventId }?.let { it.track() ?: listOfNotNull(it.position()) }
}
