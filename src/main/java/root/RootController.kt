/*
 * Hosts every main section inside one child router, swapping its root controller when a navigation
 * item is picked and keeping each section's router state in a SparseArray keyed by item id, so
 * some sections come back with their backstack intact. The presenter drives the screen through the
 * RootView callbacks: it opens dialogs, feeds menu items, moves the panels and sets the loading
 * state, which is passed on to the top child controller. onCreateView must run before any
 * navigation or ProgressView call, because childRouter and bindingContent are lateinit. A
 * notification name taken from the launch intent in onContextAvailable is used once in onAttach to
 * open the notification section.
 */
package root

import account.AccountController
import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.common.BaseViewStateFragment
import app.common.ProgressView
import app.dialogs.ReportFragment
import chat.ChatController
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.google.android.play.core.review.ReviewManagerFactory
import com.jalberix.wialon.domain.entities.UserMessage
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.root.NavigationMenuPanel
import com.jalberix.wialon_client.R
import databinding.ContentBinding
import databinding.RootBinding
import dialogs.showConfirmDialog
import dialogs.showFeedbackDialog
import dialogs.showLinkedMessage
import dialogs.showMessageWithShowAll
import dialogs.showRateDialog
import dialogs.showSurveyDialog
import dialogs.showUpdateDialog
import history.NotificationHistoryController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import map.MapController
import menu.LeftMenuController
import more.MoreController
import navigation.NavigationItem
import notifications.NotificationController
import objects.ObjectsController
import permissions.NotificationPermissions
import settings.SettingsController
import ui.ViewUtils

/**
 * ProgressView calls made on this controller are passed on to whichever child controller is on top
 * of childRouter.
 */
class RootController : BaseViewStateFragment<RootView, RootPresenter, RootPresenterImpl>(), RootView,
    ProgressView {

    /**
     * Created in onCreateView over the contentView inside navigationViews. Every section
     * controller is set as its root, so touching it before the view exists throws.
     */
    private lateinit var childRouter: Router

    private var rootLayout: RelativeLayout? = null

    private lateinit var binding: RootBinding
    private lateinit var bindingContent: ContentBinding

    /**
     * The dialog references let the show methods return early while the same dialog is still on
     * screen. They are never cleared, so a dismissed dialog is simply replaced on the next call.
     */
    private var ratingDialog: AlertDialog? = null
    private var surveyDialog: AlertDialog? = null
    private var feedbackDialog: AlertDialog? = null

    /**
     * Holds the "notification_name" extra until onAttach, which opens the notification history
     * with it and then sets it back to null.
     */
    private var pendingNotificationName: String? = null

    /**
     * Stays false until handleNavigationItem first takes its fresh path, and while it is false no
     * section state is saved or restored. openNotificationHistory sets it to false so that section
     * 3 is built fresh.
     */
    private var navigationReady = false

    override fun createPresenter(): RootPresenterImpl = RootPresenterImpl()

    val rootRouter: RootRouter
        get() = presenter.router

    /**
     * Maps a navigation item id to a Bundle of childRouter state. onSaveInstanceState writes it
     * under "STATE" and onRestoreInstanceState reads it back.
     */
    private var savedStates: SparseArray<Bundle> = SparseArray()
    /**
     * -1 means no section has been chosen yet; showMenuItems then picks the first visible item.
     */
    private var selectedItemId: Int = -1

    // Treats the keyboard as visible when it covers more than a quarter of the root view
    private val layoutListener: ViewTreeObserver.OnGlobalLayoutListener =
            ViewTreeObserver.OnGlobalLayoutListener {
                val r = Rect()
                rootLayout?.let {
                    it.getWindowVisibleDisplayFrame(r)
                    // Example: a root view 2000 px tall with a visible frame of 1400 px gives a
                    // difference of 600, which is more than 500 (a quarter), so the keyboard
                    // counts as shown.
                    val heightDiff = it.rootView.height - r.height().toDouble()
                    isKeyboardVisible = heightDiff > it.rootView.height * .25
                }

            }

    companion object {
        /**
         * Shared by all instances and written only by layoutListener, which is attached only while
         * the feedback dialog is open.
         */
        var isKeyboardVisible: Boolean = false
            private set
    }

    override fun onEmpty() {
    }

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)

        // Reads the extra from the launch intent of the hosting activity; the controller must
        // already have an activity here.
        if (activity!!.intent.hasExtra("notification_name")) {
            pendingNotificationName = activity!!.intent.extras?.getString("notification_name")
        }

    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        // Lets the presenter re-run its attach logic on every resume of the host activity, not
        // just when the view attaches.
        presenter.onAttach()

    }

    override fun onAttach(view: View) {
        super.onAttach(view)

        presenter.logAppOpened()
        presenter.logSessionStart()

        // Clearing the name after use stops a later reattach from opening the history again.
        if (!pendingNotificationName.isNullOrEmpty()) {
            openNotificationHistory(pendingNotificationName)
            pendingNotificationName = null
        }

        (activity as? MainActivity)?.let { activityRef ->
            activityRef.currentController?.refresh()
        }

        // The theme mode constant is only sent to the presenter on Android 12 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            presenter.setThemeMode(getString(R.string.theme_mode_const))
        }

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup,
            bundle: Bundle?
    ): View {
        binding = RootBinding.inflate(inflater, container, false)
        bindingContent = binding.contentRoot

        // The child router must exist before the listeners below can fire, because
        // handleNavigationItem calls setRoot on it.
        childRouter = getChildRouter(bindingContent.navigationViews.findViewById(R.id.contentView))

        bindingContent.navigationViews.setOnNavigationItemSelectedListener { id, data -> handleNavigationItem(id, data) }
        bindingContent.navigationViews.setOnAnyItemClicked {
            presenter.onAnyItemClicked()
        }

        // When any section state has been saved, the child router is rebound to the new container
        // view.
        if (savedStates.size() != 0) {
            childRouter.rebindIfNeeded()
        }

        return binding.root

    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the section on screen first so the Bundle carries its latest backstack. With no
        // selection this is stored under -1.
        saveRouterState(selectedItemId)
        outState.putSparseParcelableArray("STATE", savedStates)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // A missing key falls back to an empty array, so no section is restored.
        savedStates = savedInstanceState.getSparseParcelableArray("STATE") ?: SparseArray()

    }

    override fun onPageSelected(id: Int) {

    }

    override fun resetNavigation() {
        clearRouterOnNavigation()
    }

    fun openSection(id: Int, data: Any?) {
        if (view == null) return
        // Only id 2 is passed on, together with its data; calls with any other id do nothing.
        if (id == 2) {
            bindingContent.navigationViews.selectSection(2, data)
        }
    }

    override fun showMenuItems(items: List<NavigationItem>) {
        if (items.isEmpty()) return
        if (view == null) return

        // Hidden items are dropped. The previous selection is kept if it is still visible,
        // otherwise the first visible item is chosen. Example: ids [0,1,3] with 3 hidden and 3
        // selected leaves [0,1] and selects 0.
        val visibleItems = ArrayList<NavigationItem>()
        items.forEach {
            if (!it.isHidden) visibleItems.add(it)
        }
        if (selectedItemId != -1) {
            val visibleIds = visibleItems.map { value -> value.id() }
            if (!visibleIds.contains(selectedItemId)) {
                selectedItemId = visibleItems[0].id()
            }

        } else
            selectedItemId = visibleItems[0].id()
        bindingContent.navigationViews.setMenuItems(visibleItems, selectedItemId)
        bindingContent.navigationViews.selectSection(selectedItemId)
    }

    override fun showMessage(userMessage: UserMessage) {
        val activity = this.activity
        val bodyMsg = userMessage.body
        val messageId = userMessage.messageId

        // If the activity, body or messageId is missing, no dialog appears and the presenter is
        // not told.
        if (activity != null && bodyMsg != null && messageId != null) {
            showLinkedMessage(activity, bodyMsg, userMessage.head, { presenter.onMessageFirstAction(messageId) })
        }
    }

    override fun showMessageWithActions(userMessage: UserMessage) {
        val activity = this.activity
        val bodyMsg = userMessage.body
        val messageId = userMessage.messageId

        if (activity != null && bodyMsg != null && messageId != null) {
            showMessageWithShowAll(activity, bodyMsg,
                    userMessage.head, { presenter.onMessageFirstAction(messageId) },
                    { presenter.onMessageSecondAction(messageId) })
        }

    }

    override fun showAccountExpiry(daysLeft: Int) {
        val activity = this.activity
        val resources = this.resources
        var message: String? = null

        if (activity != null && resources != null) {
            // Zero days uses the plain "expires" text. Otherwise the plural string is put into the
            // format; for example, 3 gives the quantity string for 3 days.
            if (daysLeft == 0) {
                message = resources.getString(R.string.settings_account_expires)
            } else {
                message = resources.getString(R.string.settings_account_expires_in_n_days,
                        resources.getQuantityString(R.plurals.daysLeft, daysLeft, daysLeft))
            }

            showLinkedMessage(activity, message,
                    activity.getString(R.string.app_name), { presenter.onAccountExpiryClicked() })
        }
    }

    override fun showRatingDialog() {
        // Keeps a second rating dialog from stacking on one that is already showing.
        if (ratingDialog != null && ratingDialog!!.isShowing) return
        val activity = this.activity ?: return

        val title = activity.getString(R.string.whether_you_like_the_app)
        val message = activity.getString(R.string.how_are_we_doing)
        val dialog = showRateDialog(activity, title, message, { presenter.onRateApp() },
                { presenter.onRateLater() }, { presenter.onRateNever() })
        dialog.show()

        ratingDialog = dialog
    }

    fun openNotificationHistory(notificationName: String?) {
        // Does nothing unless NotificationPermissions.isEnabled. The work is posted to the view,
        // so a detached view means nothing happens. A first call switches to section 3. A call
        // made while section 3 is already selected sets the name as a filter on the history
        // controller, if it sits on top of the notification controller's own backstack.
        if (NotificationPermissions.isEnabled) {
            view?.post {
                if (selectedItemId != 3) {
                    navigationReady = false
                    bindingContent.navigationViews.selectSection(3)
                } else if (!notificationName.isNullOrEmpty()) {
                    val notificationController =
                            childRouter.getControllerWithTag("NotificationController") as NotificationController
                    val historyRouter = notificationController.childRouter
                    if (historyRouter != null && historyRouter.backstack.isNotEmpty()) {
                        val last = historyRouter.backstack.last().controller
                        if (last is NotificationHistoryController) {
                            last.setFilter(notificationName)
                        }
                    }
                }
            }
        }

    }

    override fun requestAppReview() {
        // Asks Play for the in-app review flow. If the request task fails, the store page is
        // opened instead.
        val activity = this.activity!!
        val manager = ReviewManagerFactory.create(activity)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            // The user may have left the screen by the time the request finishes; then nothing
            // is shown.
            val current = this.activity ?: return@addOnCompleteListener
            if (task.isSuccessful) {
                val reviewInfo = task.result
                val flow = manager.launchReviewFlow(current, reviewInfo)
                flow.addOnCompleteListener {
                    // Nothing to do once the review flow has finished
                }

            } else {
                openAppStore()
            }
        }
    }

    override fun showFeedbackDialog() {
        if (feedbackDialog != null && feedbackDialog!!.isShowing) return

        val context = activity ?: return
        // Keyboard tracking starts before the dialog opens, and both dialog callbacks remove it,
        // so isKeyboardVisible is only updated while the user can type feedback.
        addLayoutListener()

        val title = context.getString(R.string.tell_us_a_bit_about)

        // The controller's own view is passed as the body parent for the dialog.
        val body: ViewGroup = view as ViewGroup
        val feedbackDialog = showFeedbackDialog(context, title, body, { text ->
            presenter.onFeedbackPositiveAction(text)
            removeLayoutListener()
        }, {
            presenter.onFeedbackNeutralAction()
            removeLayoutListener()
        })

        feedbackDialog.show()
        // AlertDialog creates its buttons only when it is shown, so show() must come before
        // getButton. The positive button starts disabled.
        val positiveBtn = feedbackDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        positiveBtn?.isEnabled = false

        this.feedbackDialog = feedbackDialog

    }

    override fun showNotificationPermissionDialog() {
        val activity = this.activity
        if (activity != null) {
            val title = activity.getString(R.string.notifications_dialog_phrase)
            // When the user says yes, POST_NOTIFICATIONS is requested only if it is not granted
            // yet. The presenter is then called with the app name, package and device info either
            // way.
            showConfirmDialog(activity, title, onYes = {
                val currentActivity = this.activity
                if (currentActivity != null && ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.POST_NOTIFICATIONS) != android.content.pm.PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(currentActivity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 112)
                }
                presenter.onNotificationsSettings(resources!!.getString(R.string.app_name), this.activity!!.packageName, ViewUtils.getDeviceInfo())
            })
        }
    }

    override fun clearNotifications() {
        if (view == null) return
        // cancelAll removes every notification this app has posted. After that, panel 3 of the
        // navigation view is collapsed.
        val notificationManager = activity?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        notificationManager?.cancelAll()
        bindingContent.navigationViews.collapsePanel(3)
    }

    override fun animateBottomPanel(show: Boolean, duration: Long) {
        val bottomView: ConstraintLayout? = view?.findViewById(R.id.bottomView)
        val contentView: FrameLayout? = view?.findViewById(R.id.contentView)

        // If the bottom view is missing, the height falls back to 0 and the translations are
        // skipped by the safe calls.
        val panelHeight = bottomView?.height?.toFloat() ?: 0F
        if (show) {
            bottomView?.animate()?.setDuration(duration)?.translationY(0F)
            // Showing the panel slides it back to translationY 0 and sets the content height back
            // to 0.
            contentView?.layoutParams?.height = 0
        } else {
            bottomView?.animate()?.setDuration(duration)?.translationY(panelHeight)
            // MATCH_PARENT lets the content fill the space while the panel is hidden.
            // Showing the panel sets the height back to 0.
            contentView?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun setLoading(loading: Boolean) {
        // If the backstack is empty or the top controller is not a ProgressView, the call has no
        // effect.
        if (childRouter.backstack.isNotEmpty()) {
            val controller = childRouter.backstack.last().controller
            if (controller is ProgressView) {
                controller.setLoading(loading)
            }

        }

    }

    override fun setEnabled(enabled: Boolean) {
        if (childRouter.backstack.isNotEmpty()) {
            val controller = childRouter.backstack.last().controller
            if (controller is ProgressView) {
                controller.setEnabled(enabled)
            }

        }

    }

    override fun hideNavigation() {
        if (view == null) return
        bindingContent.navigationViews.collapsePanel(2)
    }

    override fun showNavigation() {
        if (view == null) return
        bindingContent.navigationViews.expandPanel(2)
    }

    override fun showSurveyDialog() {
        // The same guard as the rating dialog: a survey dialog that is still showing is not opened
        // again.
        if (surveyDialog != null && surveyDialog!!.isShowing) return
        val activity = this.activity ?: return
        val title = activity.getString(R.string.survey_descrription)

        val dialog = showSurveyDialog(activity, title, onSurveyOk = {
            val url = this.activity!!.getString(R.string.survey_url)
            presenter.onSurveyOpen(url)
        }, onSurveyLater = {
            presenter.onSurveyLater()
        }, onSurveyNo = {
            presenter.onSurveyCancel()
        })
        dialog.show()
        surveyDialog = dialog
    }

    override fun showBottomSheet() {
        if (view == null) return
        bindingContent.navigationViews.expandPanel(3)
    }

    override fun hideBottomSheet() {
        if (view == null) return
        bindingContent.navigationViews.collapsePanel(6)
    }

    override fun showRemoveAppsDialog() {
        val activity = this.activity
        if (activity != null) {
            val title = activity.getString(R.string.remove_remote_apps_body)

            // The update action asks the presenter to remove remote apps, and the skip action asks
            // it to remove local apps. Both pass the app name, package and device info.
            showUpdateDialog(activity, title, activity.getString(R.string.app_name), onUpdate = {
                presenter.onRemoveRemoteApps(resources!!.getString(R.string.app_name), this.activity!!.packageName, ViewUtils.getDeviceInfo())
            }, onSkipThisVersion = {
                presenter.onRemoveLocalApps(resources!!.getString(R.string.app_name), this.activity!!.packageName, ViewUtils.getDeviceInfo())
            }).show()
        }

    }

    /**
     * Returns true when the selection is handled. Item 7 opens the configured URL in a browser
     * when one exists and leaves the selection unchanged. Otherwise the previous section's state
     * is saved (except for 3 and 6), and sections 0, 1, 2 and 4 with a saved Bundle are restored
     * asynchronously. Every other case sets a fresh root controller, and unknown ids return false.
     */
    private fun handleNavigationItem(id: Int, data: Any?): Boolean {
        if (id == 7 && NavigationItem.hasUrl()) {
            openUrl(NavigationItem.url())
            return true
        }
        // Default input mode for the sections; case 7 changes it to adjust resize.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        val prevId = this.selectedItemId
        // On the first selection, and after openNotificationHistory resets the flag, nothing is
        // saved or restored.
        if (prevId != -1 && navigationReady) {
            // Sections 6 and 3 are never saved, so they are always rebuilt from scratch.
            if (prevId != 6 && prevId != 3) {
                saveRouterState(prevId)
                // Blocks the calling thread for 100 ms
                runBlocking {
                    withContext(Dispatchers.IO) {
                        delay(100)
                    }
                }
            }

            if (id == 0 || id == 1 || id == 2 || id == 4) {
                if (id == 2) {
                    presenter.logRootTransition()
                }
                // The router is emptied first so that the restored backstack does not stack on top
                // of the previous section's controllers.
                resetChildRouter()
                val savedState = getSavedState(id)
                if (savedState != null) {
                    // Example: going from 0 to 1 when 1 has saved state stores 0's Bundle, clears
                    // the router, posts the restore of 1 and returns true. selectedItemId stays 0
                    // until the posted block runs.
                    view?.post {
                        childRouter.restoreInstanceState(savedState)
                        // The restored root controller gets the navigation data when it implements
                        // PendingResultHandler.
                        val controller = childRouter.backstack.first().controller
                        if (controller is PendingResultHandler) {
                            controller.deliverResult(data)
                        }
                        childRouter.rebindIfNeeded()
                        selectedItemId = id
                    }

                    return true
                }
            }
        }

        // This is the fresh path. From here on, later switches save and restore section state.
        navigationReady = true
        this.selectedItemId = id

        var handled = false
        when (id) {
            0 -> {
                childRouter.setRoot(RouterTransaction.with(AccountController()))
                handled = true
            }
            1 -> {
                childRouter.setRoot(RouterTransaction.with(SettingsController()))
                handled = true
            }
            2 -> {
                // Logs here on a fresh entry; the restore path logs at its own check, so each
                // entry into section 2 logs once.
                presenter.logRootTransition()
                childRouter.setRoot(RouterTransaction.with(ReportFragment(data)))
                handled = true
            }
            3 -> {
                childRouter.setRoot(
                        RouterTransaction.with(NotificationController()).tag("NotificationController")
                )
                handled = true
            }
            4 -> {
                childRouter.setRoot(
                        RouterTransaction.with(MoreController())
                                .pushChangeHandler(FadeChangeHandler()))

                handled = true
            }
            5 -> {
                childRouter.setRoot(RouterTransaction.with(ObjectsController()))
                handled = true
            }
            6 -> {
                childRouter.setRoot(RouterTransaction.with(LeftMenuController()))
                handled = true
            }
            7 -> {
                childRouter.setRoot(RouterTransaction.with(MapController()))
                handled = true
                // Map section: this overrides the earlier adjust pan with adjust resize.
                activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            }
            8 -> {
                childRouter.setRoot(RouterTransaction.with(ChatController()))
                handled = true
            }
        }
        return handled
    }

    /**
     * Allowing the last view to pop lets the router drop its root and end up empty. Turning it
     * back off afterwards keeps later back presses from emptying it.
     */
    private fun resetChildRouter(): Unit {
        childRouter.setPopsLastView(true)
        childRouter.popToRoot()
        if (childRouter.backstack.any()) childRouter.popCurrentController()
        childRouter.setPopsLastView(false)
    }

    /**
     * Replaces any Bundle stored earlier under the same id.
     */
    private fun saveRouterState(navigationId: Int) {
        val state = Bundle()
        childRouter.saveInstanceState(state)
        savedStates.put(navigationId, state)
    }

    /**
     * Returns null for a section that was never saved, which sends handleNavigationItem down the
     * fresh path.
     */
    private fun getSavedState(id: Int) = savedStates.get(id)

    private fun addLayoutListener() {
        if (rootLayout == null) {
            // Looks up R.id.layout in the activity on first use and keeps it for later calls.
            rootLayout = activity!!.findViewById(R.id.layout)
        }
        rootLayout?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
    }

    private fun removeLayoutListener() {
        rootLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
    }

    private fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(if (url.startsWith("http://") || url.startsWith("https://")) url else "http://$url")
        startActivity(intent)
    }

    private fun openAppStore() {
        val packageName = activity!!.packageName
        try {
            // Tries the market: scheme first. If no app can handle it, ActivityNotFoundException
            // falls back to the store's web page.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))

        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=${packageName}")))
        }

    }

    private fun clearRouterOnNavigation() {
        if (view == null) return
        // resetNavigation only expands panel 6; the child router itself is not changed.
        bindingContent.navigationViews.expandPanel(6)
    }

    /**
     * Implemented by a section's root controller to receive the navigation data when its saved
     * state is restored.
     */
    interface PendingResultHandler {
        fun deliverResult(data: Any?)
    }
}
