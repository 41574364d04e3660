package server

import com.jalberix.wialon.domain.entities.TimelineDomain
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.TimelineSegmentDomain
import core.Either
import ee.Single
import ee.StreamLinkRepository
import ee.VideoRepository
import errors.UseCaseError
import fenbefen.VideoFilesModel
import hj.UnitCameraConfig
import java.io.File
import java.util.TimeZone
import org.json.JSONObject

/**
 * Stand-in for the fleet server's video service and the cameras' stream sources: seeded from the
 * data file's "video" (server clock and zone; per unit its cameras, recorded segments in epoch
 * seconds, saved files and live stream). A file path in the data becomes a file: URL (relative to
 * where the app runs). Saved cuts are kept in memory as new files of the unit.
 */
class StubVideoRepository(server: FleetServer) : VideoRepository, StreamLinkRepository {

    private val video = server.data.optJSONObject("video") ?: JSONObject()
    private val units = jsonList(video, "units").associateBy { it.getLong("unitId") }
    private val saved = mutableMapOf<Long, MutableList<VideoFilesModel>>()

    override val serverTime = ServerTime(
        video.optLong("serverTime", System.currentTimeMillis()),
        TimeZone.getTimeZone(video.optString("timeZone", "UTC"))
    )

    override fun cameras(unitId: Long) = units[unitId]?.let { unit ->
        UnitCameraConfig(jsonList(unit, "cameras").map {
            UnitCameraConfig.Channel(it.getInt("id"), it.optString("name"), it.optBoolean("enabled", true))
        })
    }

    private fun segments(unitId: Long, channel: Int) =
        units[unitId]?.let { jsonList(it, "segments") }.orEmpty().filter { it.getInt("camera") == channel }

    /** The segments overlapping [from]..[to], cut to it. */
    override fun timeline(unitId: Long, channel: Int, from: Long, to: Long) = TimelineDomain(
        serverTime.timeInMs / 1000, from, to,
        segments(unitId, channel).filter { it.getLong("from") < to && it.getLong("to") > from }
            .map { TimelineSegmentDomain(maxOf(from, it.getLong("from")), minOf(to, it.getLong("to"))) }
            .sortedBy { it.startTime }
    ).apply { timeZone = serverTime.timeZone }

    override fun saveCut(unitId: Long, channel: Int, tag: String, from: Long, to: Long): Boolean {
        val source = segments(unitId, channel).firstOrNull { it.getLong("from") < to && it.getLong("to") > from }
            ?: return false
        saved.getOrPut(unitId) { mutableListOf() }
            .add(VideoFilesModel(channel, from, to - from, url(source.getString("url")), tag))
        return true
    }

    override fun files(unitId: Long) = units[unitId]?.let { jsonList(it, "files") }.orEmpty().map {
        VideoFilesModel(it.getInt("camera"), it.getLong("startTime"), it.getLong("duration"), url(it.getString("url")))
    } + saved[unitId].orEmpty()

    override fun liveStream(unitId: Long, channel: Int) =
        units[unitId]?.optString("live")?.takeIf { it.isNotEmpty() && cameras(unitId)?.channels?.any { it.id == channel && it.isEnabled } == true }
            ?.let(::url)

    /** The recording holding [from], else the next one; a left NotFound when there is none. */
    override fun load(from: Long, unitId: Long, channel: Int) = Single<Either<UseCaseError, String>> { onResult ->
        val segment = segments(unitId, channel).filter { it.getLong("to") > from }.minByOrNull { it.getLong("from") }
        onResult(segment?.let { Either.Right(url(it.getString("url"))) } ?: Either.Left(UseCaseError.NotFound))
    }

    private fun url(path: String) = if (path.contains(":")) path else File(path).toURI().toString()

    private fun jsonList(obj: JSONObject, name: String) =
        obj.optJSONArray(name)?.let { array -> (0 until array.length()).map { array.getJSONObject(it) } }.orEmpty()
}
