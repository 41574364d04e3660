package fenbefen

/** A geofence of a resource, as the lists show it. */
data class GeoFence(val id: Long, val name: String, val resourceId: Long, val icon: String? = null, val type: Int = 0)

/** A group of units; [itemIds] are its units. */
data class ItemGroup(val id: Long, val name: String, val iconUrl: String?, val itemIds: List<Long>)
