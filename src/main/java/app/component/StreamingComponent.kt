/*
 * Groups inject methods for the streaming, full-screen streaming, player, video, stream and fleet
 * views, kept apart from AppComponent. An instance comes from build() on the StreamingSubcomponent
 * returned by ComponentProvider.
 */
package app.component

import com.jalberix.wialon.presentation.support.views.streaming.StreamingView
import com.jalberix.wialon.presentation.support.views.streaming.StreamingViewFullScreen
import fleet.FleetView
import player.PlayerView
import streams.StreamView
import video.VideoView

interface StreamingComponent {

    fun injectStreamingView(streamingView: StreamingView)

    fun injectFullScreenView(streamingView: StreamingViewFullScreen)

    fun injectPlayerView(playerView: PlayerView)

    fun injectVideoView(view: VideoView)

    fun injectStreamView(view: StreamView)

    fun injectFleetView(view: FleetView)

    interface StreamingSubcomponent {
        fun build(): StreamingComponent
    }

}
