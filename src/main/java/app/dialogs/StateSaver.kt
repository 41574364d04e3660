/*
 * Fulfills RestorableState for a ScreenView while keeping no state: saving and applying do
 * nothing, and restoring returns the same instance.
 */
package app.dialogs

import android.os.Bundle
import app.common.ScreenView
import viewstate.RestorableState

class StateSaver : RestorableState<ScreenView> {

    override fun saveInstanceState(out: Bundle) {
    }

    override fun restoreInstanceState(bundle: Bundle?): RestorableState<ScreenView> {
        return this
    }

    override fun apply(value: ScreenView?, flag: Boolean) {
    }
}
