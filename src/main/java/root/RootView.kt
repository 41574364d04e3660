/*
 * Lists the calls that the root screen's view answers: section navigation and menu items, server
 * messages with or without actions, account expiry, rating, review, feedback, survey and
 * permission prompts, notifications, and the bottom panel and sheet.
 */
package root

import com.jalberix.wialon.domain.entities.UserMessage
import mvp.BaseView
import navigation.NavigationItem

interface RootView : BaseView {
    fun onEmpty()
    fun onPageSelected(id: Int)
    fun resetNavigation()
    fun showMenuItems(items: List<NavigationItem>)
    fun showMessage(userMessage: UserMessage)
    fun showMessageWithActions(userMessage: UserMessage)
    fun showAccountExpiry(daysLeft: Int)
    fun showRatingDialog()
    fun requestAppReview()
    fun showFeedbackDialog()
    fun showNotificationPermissionDialog()
    fun clearNotifications()
    fun animateBottomPanel(show: Boolean, duration: Long)
    fun hideNavigation()
    fun showNavigation()
    fun showSurveyDialog()
    fun showBottomSheet()
    fun hideBottomSheet()
    fun showRemoveAppsDialog()
}
