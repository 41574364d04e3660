/*
 * View contract for unit video: progress, errors, closing the timeline, showing a unit.
 */
package app.dialog

import app.common.ProgressView
import fenbefen.UnitModel

interface UnitVideoView : ProgressView {
    fun onShowError()

    fun onCloseTimeline()

    fun showUnit(unit: UnitModel)
}
