/*
 * View contract whose one added call shows a given string value.
 */
package app.dialogs

import mvp.BaseView

interface ValueView : BaseView {
    fun showValue(value: String)
}
