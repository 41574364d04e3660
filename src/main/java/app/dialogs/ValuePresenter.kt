/*
 * Presenter for a ValueView that also receives a string through setValue.
 */
package app.dialogs

import app.common.PresenterMixin
import mvp.Presenter

interface ValuePresenter : Presenter<ValueView>, PresenterMixin {
    fun setValue(value: String)
}
