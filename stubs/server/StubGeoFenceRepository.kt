/*
 * Keeps geofences and groups in two lists filled once at construction, so each change lasts only
 * as long as this object. Lookups match resource id and id together and throw
 * NoSuchElementException on a miss. New geofences and groups take the largest existing id plus
 * one, or 1 when there are none.
 */
package server

import app.repository.GeoFenceRepository
import com.jalberix.wialon.domain.entities.Address
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import core.ApiException
import org.json.JSONObject

/**
 * Stand-in for the fleet server's geofences and geofence groups: seeded from the data file's
 * "geofenceGroups" (each group with its "geofences": a circle has a "center" and a "radius" in
 * metres, a polygon its "points"), then kept and changed in memory. An unknown geofence or group
 * is answered with an error, as the server does, and so is a change to a group marked
 * "canEdit": false or to one of its geofences.
 */
class StubGeoFenceRepository(private val server: FleetServer) : GeoFenceRepository {

    private val geoFences = mutableListOf<GeoFenceDetails>()
    private val groups = mutableListOf<GeoFencesGroup>()

    /** The server's answer to the last [getGeoFencesByPoint], signalled by its callback. */
    var geoFencesAtPoint: List<GeoFenceDomainEntity> = emptyList()
        private set

    init {
        server.list("geofenceGroups").forEach { group ->
            val resourceId = group.getLong("resourceId")
            val members = group.optJSONArray("geofences")?.let { array -> (0 until array.length()).map { array.getJSONObject(it) } }.orEmpty()
            members.forEach { geoFences.add(details(it, resourceId)) }
            groups.add(GeoFencesGroup(group.getLong("id"), group.getString("name"), resourceId,
                group.optString("description").ifEmpty { null }, members.map { it.getLong("id") }, group.optBoolean("canEdit", true)))
        }
    }

    private fun details(json: JSONObject, resourceId: Long): GeoFenceDetails {
        val center = json.optJSONObject("center")
        val points = json.optJSONArray("points")?.let { array -> (0 until array.length()).map { position(array.getJSONObject(it)) } }
        return GeoFenceDetails(json.getLong("id"), resourceId, json.getString("name"), json.optString("description").ifEmpty { null },
            json.optInt("type", if (center != null) GeoFenceDetails.CIRCLE else GeoFenceDetails.POLYGON),
            points ?: listOfNotNull(center?.let(::position)), json.optDouble("radius", 0.0))
    }

    private fun position(json: JSONObject) = Position(json.getDouble("lat"), json.getDouble("lon"))

    private fun entity(details: GeoFenceDetails) =
        GeoFenceDomainEntity(details.id, details.resourceId, details.name, details.description, details.type)

    private fun find(resourceId: Long, geoFenceId: Long) =
        geoFences.indexOfFirst { it.resourceId == resourceId && it.id == geoFenceId }.also { if (it < 0) throw NoSuchElementException("geofence $geoFenceId") }

    private fun findGroup(resourceId: Long, groupId: Long) =
        groups.indexOfFirst { it.resourceId == resourceId && it.geoFencesGroupId == groupId }.also { if (it < 0) throw NoSuchElementException("group $groupId") }

    private fun editableGroup(resourceId: Long, groupId: Long) =
        findGroup(resourceId, groupId).also { if (!groups[it].canEdit) throw ApiException(7, "Access denied") }

    private fun editableGeoFence(resourceId: Long, geoFenceId: Long) = find(resourceId, geoFenceId).also {
        if (groups.any { group -> group.resourceId == resourceId && geoFenceId in group.geoFenceIds && !group.canEdit }) throw ApiException(7, "Access denied")
    }

    override fun getGeoFences(resourceId: Long?) = geoFences.filter { resourceId == null || it.resourceId == resourceId }.map(::entity)

    /** Among the geofences whose ids [geoFencesList] names (all when empty), those whose shape holds the point. */
    override fun getGeoFencesByPoint(position: Position, geoFencesList: List<String>, callback: (() -> Unit)?) {
        geoFencesAtPoint = geoFences.filter { (geoFencesList.isEmpty() || it.id.toString() in geoFencesList) && it.contains(position) }.map(::entity)
        callback?.invoke()
    }

    override fun getGeoFenceDetails(resourceId: Long, geoFenceId: Long, forceRefresh: Boolean) =
        geoFences[find(resourceId, geoFenceId)].let { details -> details.copy(canEdit = groups.any { it.resourceId == resourceId && it.canEdit }) }

    override fun removeGeoFencesGroup(resourceId: Long, groupId: Long) {
        groups.removeAt(editableGroup(resourceId, groupId))
    }

    /** Each geofence with the given units whose position (the data file's "units") lies inside it. */
    override fun getGeoFencesByUnits(position: List<Pair<AppUnit, UnitState>>, geoFencesList: List<String>):
        Map<GeoFenceDomainEntity?, List<Pair<AppUnit?, UnitState?>>> {
        val places = server.list("units").filter { it.has("lat") && it.has("lon") }.associate { it.getLong("id") to position(it) }
        return geoFences.filter { geoFencesList.isEmpty() || it.id.toString() in geoFencesList }.associate { fence ->
            entity(fence) to position.filter { (unit, _) -> places[unit.id]?.let(fence::contains) == true }
        }.filterValues { it.isNotEmpty() }
    }

    override fun getGeoFencesGroup(resourceId: Long, groupId: Long) = groups[findGroup(resourceId, groupId)]

    override fun getGeoFencesGroups(resourceId: Long?) = groups.filter { resourceId == null || it.resourceId == resourceId }

    /** The data file holds no addresses. */
    override fun getAddresses(position: Position): List<Address?> = emptyList()

    override fun createGeoFence(geoFenceDetails: GeoFenceDetails): GeoFenceDomainEntity {
        val created = geoFenceDetails.copy(id = (geoFences.maxOfOrNull { it.id } ?: 0) + 1)
        geoFences.add(created)
        return entity(created)
    }

    override fun updateGeoFencesGroup(geoFenceDetails: GeoFencesGroup): GeoFencesGroup {
        groups[editableGroup(geoFenceDetails.resourceId, geoFenceDetails.geoFencesGroupId)] = geoFenceDetails
        return geoFenceDetails
    }

    override fun createGeoFencesGroup(group: GeoFencesGroup) =
        group.copy(geoFencesGroupId = (groups.maxOfOrNull { it.geoFencesGroupId } ?: 0) + 1).also { groups.add(it) }

    /** The geofence also leaves the groups that held it. */
    override fun deleteGeoFence(resourceId: Long, geoFenceId: Long) {
        geoFences.removeAt(editableGeoFence(resourceId, geoFenceId))
        groups.replaceAll { if (it.resourceId == resourceId) it.copy(geoFenceIds = it.geoFenceIds - geoFenceId) else it }
    }

    override fun saveGeoFence(geoFenceEntity: GeoFenceDetails) =
        if (geoFences.any { it.resourceId == geoFenceEntity.resourceId && it.id == geoFenceEntity.id }) updateGeoFence(geoFenceEntity)
        else createGeoFence(geoFenceEntity)

    override fun updateGeoFence(geoFenceDetails: GeoFenceDetails): GeoFenceDomainEntity {
        geoFences[editableGeoFence(geoFenceDetails.resourceId, geoFenceDetails.id)] = geoFenceDetails.copy(canEdit = false)
        return entity(geoFenceDetails)
    }
}
