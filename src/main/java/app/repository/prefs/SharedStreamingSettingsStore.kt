/*
 * Stores per-unit camera settings and player flags in SharedPreferences. A unit's settings are
 * kept as [mainMapVisible, cameras], with each camera stored as [id, name, visible, fullScreenMap,
 * enabled]. The key is built from the unit and an optional name. getStreamStates finds units by
 * scanning all keys for that prefix.
 */
package app.repository.prefs

import android.content.SharedPreferences
import app.repository.StreamingSettingsStore
import com.jalberix.wialon.domain.entities.video.StreamCamera
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import org.json.JSONArray

/** Streams settings per unit ("streams<unit>") and per unit and name ("streams<unit>_<name>"). */
class SharedStreamingSettingsStore(private val p: SharedPreferences) : StreamingSettingsStore {
    /**
     * Reads the key that setAutoPlay writes.
     */
    override val isStreamingEnabled get() = p.getBoolean(AUTO_PLAY, false)
    override var isRecording by p.pref(false)
    override var isMuted by p.pref(false)
    override val isConnectedStream by p.pref(false)
    override val streamUrl by p.pref("")
    /**
     * An empty name selects the plain per-unit key.
     */
    override fun setStreamsSettings(unitId: Long, settings: UnitStreamsSettings) = saveStreamSettings(unitId, "", settings)
    override fun startStreaming() = p.put(CONNECTED, true)
    override fun getStreamsSettings(unitId: Long) = getStreamSettingsByName(unitId, "")
    override fun stopStreaming() = p.put(CONNECTED, false)
    override fun setBitrate(bitrate: Int) = p.put("bitrate", bitrate)
    override fun setFrameRate(fps: Int) = p.put("frameRate", fps)
    override fun setResolution(resolution: Int) = p.put("resolution", resolution)
    override fun setQuality(quality: Int) = p.put("quality", quality)
    override fun setVolume(volume: Int) = p.put("volume", volume)
    override fun setAutoPlay(enabled: Boolean) = p.put(AUTO_PLAY, enabled)
    /**
     * Null while nothing is stored under the key.
     */
    override fun getStreamSettingsByName(unitId: Long, name: String) = p.array(key(unitId, name))?.let { a ->
        UnitStreamsSettings(a.getBoolean(0), a.getJSONArray(1).let { c -> MutableList(c.length()) { camera(c.getJSONArray(it)) } })
    }

    override fun saveStreamSettings(unitId: Long, name: String, settings: UnitStreamsSettings?) = p.put(key(unitId, name), settings?.run {
        listOf(isMainMapVisible, camerasList.map { listOf(it.id, it.name, it.isVisible, it.mapVisibleOnFullScreen, it.isEnabled) })
    })

    /** Per unit with stored settings: whether any of its cameras is shown. */
    override fun getStreamStates() = HashMap<Long?, Boolean?>().apply {
        // Only plain keys such as "streams42" parse to a unit id; named keys such as
        // "streams42_front" and unrelated keys give null and are skipped.
        p.all.keys.mapNotNull { it.removePrefix(STREAMS).toLongOrNull() }.forEach { put(it, getStreamsSettings(it)!!.camerasList.any { c -> c.isVisible }) }
    }

    /**
     * Unit 42 with name "front" gives "streams42_front"; with "" it gives "streams42".
     */
    private fun key(unitId: Long, name: String) = STREAMS + unitId + if (name.isEmpty()) "" else "_$name"

    /**
     * The fourth element may be JSON null, which the as? cast turns into null.
     */
    private fun camera(c: JSONArray) = StreamCamera(c.getInt(0), c.getString(1), c.getBoolean(2), c.opt(3) as? Boolean, c.getBoolean(4))
}

private const val STREAMS = "streams"
private const val AUTO_PLAY = "autoPlay"
private const val CONNECTED = "isConnectedStream"
