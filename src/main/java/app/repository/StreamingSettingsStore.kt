/*
 * Handles live streaming: global playback settings such as bitrate, frame rate and volume are set
 * by Int without a unit id. Stream settings are stored per unit id, and optionally per name as
 * well.
 */
package app.repository

import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings

interface StreamingSettingsStore {
    val isStreamingEnabled: Boolean
    var isRecording: Boolean
    var isMuted: Boolean
    val isConnectedStream: Boolean
    val streamUrl: String
    /**
     * setStreamsSettings is keyed by unit id only. saveStreamSettings and getStreamSettingsByName
     * also take a name, and the saved settings there may be null.
     */
    fun setStreamsSettings(unitId: Long, settings: UnitStreamsSettings)

    fun startStreaming()
    fun getStreamsSettings(unitId: Long): UnitStreamsSettings?
    fun stopStreaming()

    fun setBitrate(bitrate: Int)
    fun setFrameRate(fps: Int)
    fun setResolution(resolution: Int)
    fun setQuality(quality: Int)
    fun setVolume(volume: Int)
    fun setAutoPlay(enabled: Boolean)
    fun getStreamSettingsByName(unitId: Long, name: String): UnitStreamsSettings?
    fun saveStreamSettings(unitId: Long, name: String, settings: UnitStreamsSettings?)
    /**
     * Both keys and values in the returned map may be null.
     */
    fun getStreamStates(): Map<Long?, Boolean?>
}
