package com.jalberix.wialon.domain.entities

import java.io.Serializable
import java.util.TimeZone

/** One recorded stretch of a camera's video, in epoch seconds. */
data class TimelineSegmentDomain(val startTime: Long, val endTime: Long) : Serializable

/**
 * A camera's video timeline for an interval (epoch seconds): the recorded segments inside it,
 * shown in [timeZone].
 */
data class TimelineDomain(
    val updateTime: Long,
    val startTime: Long,
    val endTime: Long,
    val timelineSegments: List<TimelineSegmentDomain>,
) : Serializable {
    var timeZone: TimeZone? = null
}
