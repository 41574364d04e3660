/*
 * View contract for a screen showing progress, a position range, an empty state and loading.
 */
package app.common

import mvp.BaseView

interface ScreenView : BaseView {

    fun showProgress(progress: Int)

    fun showRange(startPosition: Int, endPosition: Int)

    fun showEmpty()

    fun showLoading()

    fun hideLoading()

}
