/*
 * Reads, creates, updates and deletes geofences and geofence groups, which are scoped by a
 * resource id. Single-fence writes return a nullable GeoFenceDomainEntity, while group writes
 * return a non-null GeoFencesGroup.
 */
package app.repository

import com.jalberix.wialon.domain.entities.Address
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup

interface GeoFenceRepository {

    /**
     * resourceId defaults to null. The returned list may contain null elements.
     */
    fun getGeoFences(resourceId: Long? = null): List<GeoFenceDomainEntity?>

    /**
     * Returns Unit. The optional callback takes no arguments, so it can only signal completion;
     * any results must be read elsewhere.
     */
    fun getGeoFencesByPoint(
        position: Position,
        geoFencesList: List<String>,
        callback: (() -> Unit)? = null,
    )

    /**
     * forceRefresh is passed through to the implementation. The result is non-null, so an
     * implementation cannot report "not found" by returning null.
     */
    fun getGeoFenceDetails(resourceId: Long, geoFenceId: Long, forceRefresh: Boolean): GeoFenceDetails

    fun removeGeoFencesGroup(resourceId: Long, groupId: Long)

    /**
     * Each entry's key may be a null entity, and each pair in its list may hold a null unit or a
     * null state. Check both before use.
     */
    fun getGeoFencesByUnits(
        position: List<Pair<AppUnit, UnitState>>,
        geoFencesList: List<String>
    ): Map<GeoFenceDomainEntity?, List<Pair<AppUnit?, UnitState?>>>

    fun getGeoFencesGroup(resourceId: Long, groupId: Long): GeoFencesGroup

    /**
     * Like getGeoFences, resourceId defaults to null, and the list may contain null elements.
     */
    fun getGeoFencesGroups(resourceId: Long? = null): List<GeoFencesGroup?>

    fun getAddresses(position: Position): List<Address?>?

    fun createGeoFence(geoFenceDetails: GeoFenceDetails): GeoFenceDomainEntity?

    fun updateGeoFencesGroup(geoFenceDetails: GeoFencesGroup): GeoFencesGroup

    /**
     * Group creation returns a non-null group.
     */
    fun createGeoFencesGroup(group: GeoFencesGroup): GeoFencesGroup

    fun deleteGeoFence(resourceId: Long, geoFenceId: Long)

    /**
     * saveGeoFence, createGeoFence and updateGeoFence all take details and return a nullable
     * entity. Callers must handle a null result from each of them.
     */
    fun saveGeoFence(geoFenceEntity: GeoFenceDetails): GeoFenceDomainEntity?

    fun updateGeoFence(geoFenceDetails: GeoFenceDetails): GeoFenceDomainEntity?
}
