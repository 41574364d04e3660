/*
 * Holds a file URI string and an integer state for a UnitVideoMapView and carries them through a
 * Bundle. The Bundle keys are prefixed with the class name so they stay apart from other entries
 * in the same Bundle.
 */
package app.streaming.map

import android.os.Bundle
import state.BaseViewState

class FileUriStateHolder : BaseViewState<UnitVideoMapView> {

    private var state = 0
    private var fileUri: String? = null

    override fun saveState(outState: Bundle) {
        outState.putString(keyFileUri, fileUri)
    }

    override fun bindView(view: UnitVideoMapView, firstRun: Boolean) {
        when (state) {
            // Nothing is applied to the view for this state
            1 -> view.hashCode()
        }
    }

    override fun restoreState(savedInstanceState: Bundle?): BaseViewState<UnitVideoMapView>? {
        // A missing bundle yields null and leaves the fields at their defaults: state 0 and a null
        // fileUri.
        savedInstanceState ?: return null
        fileUri = savedInstanceState.getString(keyFileUri)
        state = savedInstanceState.getInt(keyState)
        return this
    }

    companion object {
        private val keyFileUri = FileUriStateHolder::class.java.name + "KeyFileUri"
        private val keyState = FileUriStateHolder::class.java.name + "KeyState"
    }
}
