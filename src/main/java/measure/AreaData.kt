package measure

/** A measured polygon: area in square metres and perimeter in metres. */
data class AreaData(
    val area: Double,
    val perimeter: Double,
    val unit: MeasureUnit,
    val isMetric: Boolean
)

/** SMALL shows m² and m (ft² and ft), LARGE km² and km (mi² and mi). */
enum class MeasureUnit { SMALL, LARGE }
