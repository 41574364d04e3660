/*
 * Presenter contract for a ScreenView, receiving refresh, back, retry, start, close and
 * index-based tab and item selection.
 */
package app.common

import mvp.Presenter

interface ScreenPresenter : Presenter<ScreenView>, PresenterCallbacks {

    fun onRefresh()

    fun onBack()

    fun onRetry()

    fun onTabSelected(index: Int)

    fun onStart()

    fun onClose()

    fun onItemSelected(index: Int)
}
