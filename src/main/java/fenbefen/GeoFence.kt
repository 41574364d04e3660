package fenbefen

/** A geofence of a resource, as the lists show it; [isVisible] is whether the map shows it. */
data class GeoFence(
    val id: Long,
    val name: String,
    val resourceId: Long,
    val icon: String? = null,
    val type: Int = 0,
    val description: String? = null,
    val isVisible: Boolean = true,
)

/** A group of units; [itemIds] are its units. */
data class ItemGroup(val id: Long, val name: String, val iconUrl: String?, val itemIds: List<Long>)
