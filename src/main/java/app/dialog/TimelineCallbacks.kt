/*
 * Presenter callbacks for a unit video view, reporting the playback position and state, a picked
 * time, and a chosen video with its location and camera count.
 */
package app.dialog

import mvp.Presenter

interface TimelineCallbacks : Presenter<UnitVideoView> {
    fun onPlaybackPosition(positionMs: Long)

    fun onTimeSelected(timeMs: Long)

    fun onPlaybackStateChanged(playing: Boolean, speedMultiplier: Long, speed: Int)

    fun onVideoSelected(
        unitId: Long, eventId: Int, videoPath: String, latitude: Double?, longitude: Double?,
        cameraCount: Int?
    )
}
