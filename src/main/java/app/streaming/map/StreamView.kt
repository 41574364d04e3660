/*
 * Plays a stream URL in a VideoView that fills the frame. startLive records the link, sets the URI
 * and starts playback once the player is prepared. playArchive first fetches a link, then goes the
 * same way. stop clears the streaming flag and the error listener before it stops playback.
 */
package app.streaming.map

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.VideoView
import com.jalberix.wialon.App
import com.jalberix.wialon_client.R
import core.Either

/**
 * The stream screen's player: a unit camera's live stream from its link, or its recording from
 * the server's stream links; an error hands over a readable message.
 */
class StreamView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val videoView = VideoView(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER)) }
    private var streaming = false
    var streamLink: String? = null
        private set

    fun isStreaming() = streaming

    fun startLive(link: String, unitId: Long?, channelId: Int?, onError: (String) -> Unit) {
        streamLink = link
        streaming = true
        videoView.setVideoURI(Uri.parse(link))
        // Checks streaming, so a stop before preparation keeps playback from starting.
        videoView.setOnPreparedListener { if (streaming) videoView.start() }
        videoView.setOnErrorListener { _, _, _ ->
            stop()
            onError(context.getString(R.string.live_stream_is_not_available))
            // Returning true marks the error as handled, so the VideoView shows no error dialog of
            // its own.
            true
        }
    }

    fun playArchive(unitId: Long, channelId: Int, onError: (String) -> Unit) {
        App.get(context).appComponent.videoComponent.streamLinks.load(0L, unitId, channelId).subscribe { link ->
            when (link) {
                is Either.Right -> startLive(link.r, unitId, channelId, onError)
                is Either.Left -> onError(context.getString(R.string.live_stream_is_not_available))
            }
        }
    }

    fun stop() {
        streaming = false
        videoView.setOnErrorListener(null)
        videoView.stopPlayback()
    }
}
