/*
 * Holds the views of the streaming screen layout. inflate loads R.layout.streaming, and the
 * constructor looks up the toolbar, map container, play and pause icons, stream view and
 * full-screen controls by id once.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import app.streaming.map.StreamView
import com.jalberix.wialon_client.R

class StreamingBinding private constructor(val root: View) {
    val appBar: LinearLayout = root.findViewById(R.id.appBar)
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val footer: LinearLayout = root.findViewById(R.id.footer)
    val mapBorder: FrameLayout = root.findViewById(R.id.mapBorder)
    val mapContainer: FrameLayout = root.findViewById(R.id.mapContainer)
    val mapContainerClicker: View = root.findViewById(R.id.mapContainerClicker)
    val playIcon: ImageView = root.findViewById(R.id.playIcon)
    val pauseIcon: ImageView = root.findViewById(R.id.pauseIcon)
    /**
     * Typed as app.streaming.map.StreamView, so the view with this id in the layout must be that
     * class.
     */
    val fullScreenStreamView: StreamView = root.findViewById(R.id.fullScreenStreamView)
    val fullScreenToggle: ImageView = root.findViewById(R.id.fullScreenToggle)
    val exitFullScreen: ImageView = root.findViewById(R.id.exitFullScreen)

    companion object {
        // attachToParent goes straight to LayoutInflater.inflate. With true and a non-null parent,
        // inflate returns the parent, which then becomes root rather than the streaming layout's
        // own top view.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            StreamingBinding(inflater.inflate(R.layout.streaming, parent, attachToParent))
    }
}
