package state

import android.os.Bundle

/** State a screen keeps across view and instance re-creation. */
interface BaseViewState<V> {
    fun saveState(out: Bundle) {}
    fun restoreState(state: Bundle?): BaseViewState<V>? = this
    fun bindView(view: V, firstRun: Boolean) {}
}
