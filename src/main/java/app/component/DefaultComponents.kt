/*
 * Provides the streaming and push subcomponents as singleton objects that are also their own
 * builders. build returns the object itself, and every inject method leaves the passed view or
 * service untouched.
 */
package app.component

import com.jalberix.wialon.presentation.support.views.streaming.StreamingView
import com.jalberix.wialon.presentation.support.views.streaming.StreamingViewFullScreen
import com.jalberix.wialon.pushes.FirebasePushService
import com.jalberix.wialon.pushes.HuaweiPushService
import fleet.FleetView
import player.PlayerView
import streams.StreamView
import video.VideoView

/** The streaming subcomponent: its views take nothing from the graph. */
object DefaultStreamingComponent : StreamingComponent, StreamingComponent.StreamingSubcomponent {
    override fun injectStreamingView(streamingView: StreamingView) {}
    override fun injectFullScreenView(streamingView: StreamingViewFullScreen) {}
    override fun injectPlayerView(playerView: PlayerView) {}
    override fun injectVideoView(view: VideoView) {}
    override fun injectStreamView(view: StreamView) {}
    override fun injectFleetView(view: FleetView) {}
    /**
     * Builder and component are one object, so every build call returns this same single instance.
     */
    override fun build(): StreamingComponent = this
}

/** The push subcomponent: the push services take nothing from the graph. */
object DefaultPushComponent : PushComponent, PushComponent.PushSubcomponent {
    override fun injectFirebaseService(service: FirebasePushService) {}
    override fun injectHuaweiService(service: HuaweiPushService) {}
    /**
     * Same pattern as the streaming object: build returns this singleton.
     */
    override fun build(): PushComponent = this
}
