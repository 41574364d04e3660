package fenbefen

/** A geofence row of the groups list; [isVisible] is whether the map shows it. */
data class GeoFence(
    val id: Long,
    val resourceId: Long,
    val name: String,
    val description: String?,
    val type: Int,
    val isVisible: Boolean,
)
