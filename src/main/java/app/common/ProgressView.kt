/*
 * View contract with no-op defaults for loading and enabled state, so implementers override only
 * what they need.
 */
package app.common

import mvp.BaseView

interface ProgressView : BaseView {

    fun setLoading(loading: Boolean) {}

    fun setEnabled(enabled: Boolean) {}

}
