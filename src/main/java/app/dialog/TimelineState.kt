/*
 * Saves and restores a list of units, a selected index and a flag in a Bundle for the timeline
 * view; bindView does nothing with the view. restoreState returns null when there is no bundle;
 * otherwise it falls back to an empty list, 0 and false for missing keys and returns itself.
 */
package app.dialog

import android.os.Bundle
import viewstate.ViewState
import fenbefen.UnitModel

class TimelineState : ViewState<TimelineView> {
    private var units: ArrayList<UnitModel> = ArrayList()
    private var selectedIndex = 0
    private var state: Boolean = false
    override fun bindView(view: TimelineView, firstRun: Boolean) {}

    override fun restoreState(state: Bundle?): ViewState<TimelineView>? {
        if (state == null) {
            return null
        }
        units = state.getParcelableArrayList<UnitModel>(KEY_UNITS) ?: ArrayList()
        selectedIndex = state.getInt(KEY_STATE, 0)
        this.state = state.getBoolean("KEY_STATE_S", false)
        return this
    }

    override fun saveState(out: Bundle) {
        out.putParcelableArrayList(KEY_UNITS, units)
        out.putInt(KEY_STATE, selectedIndex)
        out.putBoolean("KEY_STATE_S", state)
    }

    companion object {
        /**
         * Keys are prefixed with the class name to keep them apart from other Bundle entries.
         */
        private val KEY_UNITS: String = TimelineState::class.java.name + "KeyUnits"

        private val KEY_STATE: String = TimelineState::class.java.name + "KeyState"
    }
}
