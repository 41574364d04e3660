package ee

import com.jalberix.wialon.domain.entities.TimelineDomain
import com.jalberix.wialon.domain.entities.ServerTime
import fenbefen.VideoFilesModel
import hj.UnitCameraConfig

/** The fleet server's video side: cameras, recorded timelines (epoch seconds), saved cuts, live streams. */
interface VideoRepository {
    val serverTime: ServerTime

    fun cameras(unitId: Long): UnitCameraConfig?

    fun timeline(unitId: Long, channel: Int, from: Long, to: Long): TimelineDomain

    /** Saves the recording of [from]..[to] as a file tagged [tag]; false when nothing was recorded then. */
    fun saveCut(unitId: Long, channel: Int, tag: String, from: Long, to: Long): Boolean

    fun files(unitId: Long): List<VideoFilesModel>

    fun liveStream(unitId: Long, channel: Int): String?
}
