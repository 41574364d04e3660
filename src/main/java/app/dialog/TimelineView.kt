/*
 * The presenter calls setServerTime and then refreshUnits(true) on attach and on refresh, and
 * after a load it calls onTimelineLoaded, or onLoadError when the interval has no segments.
 */
package app.dialog

import com.jalberix.wialon.domain.entities.TimelineDomain
import com.jalberix.wialon.domain.entities.ServerTime
import mvp.BaseView

/** The video timeline screen (TimelineFragment) as its presenter drives it. */
interface TimelineView : BaseView {
    fun refreshUnits(show: Boolean)
    fun setProgressVisible(visible: Boolean)
    fun resetTimeRange(keepOptions: Boolean)
    fun onRefresh()
    fun setServerTime(time: ServerTime)
    fun setApplyEnabled(enabled: Boolean)
    fun onTimelineLoaded(timeline: TimelineDomain)
    fun onLoadError()
}
