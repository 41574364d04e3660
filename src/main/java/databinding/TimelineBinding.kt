/*
 * Binding for the timeline screen. It holds the unit toolbar, the start and end date and time
 * texts, an apply button, and a progress frame with its spinner, all found by id at inflation.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.jalberix.wialon_client.R

class TimelineBinding private constructor(val root: View) {
    /**
     * The unitView id must resolve to an androidx Toolbar, not the platform one, or the cast
     * fails.
     */
    val unitView: Toolbar = root.findViewById(R.id.unitView)
    val startTimeView: TextView = root.findViewById(R.id.startTimeView)
    val startDateView: TextView = root.findViewById(R.id.startDateView)
    val fromTimeView: TextView = root.findViewById(R.id.fromTimeView)
    val endDateView: TextView = root.findViewById(R.id.endDateView)
    val endTimeView: TextView = root.findViewById(R.id.endTimeView)
    val applyButton: Button = root.findViewById(R.id.applyButton)
    val progressFrame: FrameLayout = root.findViewById(R.id.progressFrame)
    val progress: ProgressBar = root.findViewById(R.id.progress)

    companion object {
        // Passing true with a parent makes root the parent instead of the timeline layout.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            TimelineBinding(inflater.inflate(R.layout.timeline, parent, attachToParent))
    }
}
