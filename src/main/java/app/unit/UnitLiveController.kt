package app.unit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.streaming.map.UnitStreamFragment
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_client.R
import controller.BaseDialogFragment

/**
 * The video page's "Live" button: opens the unit's first enabled camera (the timeline's) live over
 * the whole screen, its map as the cameras dialog saved it, and, as the stream's target, shows the
 * play icon the stream was left with.
 */
class UnitLiveController(args: Bundle) : BaseDialogFragment(args), UnitStreamFragment.StreamStateListener {

    constructor(unitId: Long) : this(Bundle().apply { putLong("UnitId", unitId) })

    private var leftPaused = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
        Button(container.context).apply {
            text = getString(if (leftPaused) R.string.unit_live_paused else R.string.unit_live)
            setOnClickListener { openLive() }
        }

    private fun openLive() {
        val main = activity as? MainActivity ?: return
        val unitId = args.getLong("UnitId")
        val video = main.getAppComponent().videoComponent
        val videos = video.videos
        val camera = videos.cameras(unitId)?.channels?.firstOrNull { it.isEnabled }
            ?: return main.showToast(getString(R.string.live_stream_is_not_available))
        main.showController(UnitStreamFragment(videos.liveStream(unitId, camera.id), unitId, camera.id, camera.getName(main), video.streamMapShown(unitId), this), true)
    }

    /** isPlay is true while the stream shows its play icon, i.e. it was left paused. */
    override fun onStreamState(isPlay: Boolean, channelId: Int) {
        leftPaused = isPlay
    }
}
