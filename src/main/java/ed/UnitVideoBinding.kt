/*
 * Inflates the unit video screen and holds its views: app bar, toolbar and footer, the map border,
 * container and clicker, play and pause icons, progress bar, playback timeline, the video view,
 * and the map, close-map, cut, save and close icons.
 */
package ed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.VideoView
import androidx.appcompat.widget.Toolbar
import app.video.PlaybackTimelineView
import com.jalberix.wialon_client.R

/**
 * Each lookup runs once, in the constructor, so every field refers to a view in this one inflated
 * tree.
 */
class UnitVideoBinding private constructor(val root: View) {
    val appBar: LinearLayout = root.findViewById(R.id.appBar)
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val footer: LinearLayout = root.findViewById(R.id.footer)
    val mapBorder: FrameLayout = root.findViewById(R.id.mapBorder)
    val mapContainer: FrameLayout = root.findViewById(R.id.mapContainer)
    val mapContainerClicker: View = root.findViewById(R.id.mapContainerClicker)
    val playIcon: ImageView = root.findViewById(R.id.playIcon)
    val pauseIcon: ImageView = root.findViewById(R.id.pauseIcon)
    val progress: ProgressBar = root.findViewById(R.id.progress)
    val timelineView: PlaybackTimelineView = root.findViewById(R.id.timelineView)
    val videoView: VideoView = root.findViewById(R.id.videoView)
    val mapIcon: ImageView = root.findViewById(R.id.mapIcon)
    val closeMapIcon: ImageView = root.findViewById(R.id.closeMapIcon)
    val cutIcon: ImageView = root.findViewById(R.id.cutIcon)
    val saveIcon: ImageView = root.findViewById(R.id.saveIcon)
    val closeIcon: ImageView = root.findViewById(R.id.closeIcon)

    companion object {
        // This is the only way to build the binding, and each call inflates the unit video layout
        // anew.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            UnitVideoBinding(inflater.inflate(R.layout.unit_video, parent, attachToParent))
    }
}
