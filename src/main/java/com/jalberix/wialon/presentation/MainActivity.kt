/*
 * The single activity: it attaches two Conductor routers, one for the screens and one for the
 * banner, each in its own container. Screens reach through it the app component, toasts,
 * snackbars, dialogs, banner messages, section switching and unit commands. The top of the
 * backstack is read through currentController, the root through openSection.
 */
package com.jalberix.wialon.presentation

import android.os.Bundle
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.common.ListenerRegistry
import app.common.NetworkBannerFragment
import app.component.AppComponent
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.material.snackbar.Snackbar
import com.jalberix.wialon.App
import com.jalberix.wialon_client.R
import commands.UnitCommandRequest
import controller.BaseDialogFragment
import root.RootController

/**
 * Holds the Conductor router whose root is [RootController], and the network banner above it
 * through which the screens report errors and successes.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Set in onCreate; reading it earlier throws.
     */
    lateinit var router: Router
        private set

    private lateinit var bannerRouter: Router

    /**
     * One registry per activity instance, made anew when the activity is recreated.
     */
    val listenerRegistry = ListenerRegistry()

    /**
     * The top controller only when it is a BaseDialogFragment, else null; also null on an empty
     * backstack.
     */
    val currentController: BaseDialogFragment?
        get() = router.backstack.lastOrNull()?.controller as? BaseDialogFragment

    /**
     * Looked up by tag each time, so it is null until the banner root is set.
     */
    private val banner: NetworkBannerFragment?
        get() = bannerRouter.getControllerWithTag(BANNER_TAG) as? NetworkBannerFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        router = Conductor.attachRouter(this, findViewById<ViewGroup>(R.id.controllerContainer), savedInstanceState)
        // On recreation Conductor restores the backstack from savedInstanceState, so the root is
        // set only the first time; setting it again would replace the restored screens.
        if (!router.hasRootController()) {
            router.setRoot(RouterTransaction.with(RootController()))
        }
        // A separate router keeps the banner apart from screen navigation and back handling.
        bannerRouter = Conductor.attachRouter(this, findViewById<ViewGroup>(R.id.bannerContainer), savedInstanceState)
        if (!bannerRouter.hasRootController()) {
            bannerRouter.setRoot(RouterTransaction.with(NetworkBannerFragment()).tag(BANNER_TAG))
        }
    }

    @Deprecated("Conductor 3 routes back presses through the activity")
    override fun onBackPressed() {
        // The screens' router handles back first; only when it has nothing to pop does the
        // activity's default run.
        if (!router.handleBack()) {
            @Suppress("DEPRECATION")
            super.onBackPressed()
        }
    }

    fun getAppComponent(): AppComponent = App.get(this).appComponent

    /**
     * The same app component; there is no separate activity-level one.
     */
    fun getActivityComponent(): AppComponent = getAppComponent()

    fun showToast(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    fun showSnackbar(message: String) {
        Snackbar.make(findViewById(R.id.controllerContainer), message, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Pushes [controller] onto the activity's router; every controller pushed there covers the
     * whole window, [fullscreen] or not.
     */
    fun showController(controller: BaseDialogFragment, @Suppress("UNUSED_PARAMETER") fullscreen: Boolean) {
        router.pushController(RouterTransaction.with(controller))
    }

    fun showErrorDialog(message: String, onDismiss: () -> Unit) {
        // OK only dismisses; onDismiss runs on any dismissal, by button, back or a touch outside.
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> }
            .setOnDismissListener { onDismiss() }
            .show()
    }

    fun showErrorMessage(error: String) {
        // With no banner the message is dropped.
        banner?.showError(error)
    }

    fun showInfoMessage(message: String) {
        // The empty lambda gives the banner no action to run.
        banner?.showSuccess(message, R.color.colorPrimary) {}
    }

    /** Opens section [id] of the root screen with [data]. */
    fun openSection(id: Int, data: Any?) {
        (router.backstack.firstOrNull()?.controller as? RootController)?.openSection(id, data)
    }

    /** Lets the user pick one of the units' commands and sends it. */
    fun processCommand(request: UnitCommandRequest) {
        // Commands of all the units are merged without duplicates. Example: unit 1 offers a and b,
        // unit 2 offers b and c, so the list is a, b, c, and the chosen name is sent with the
        // whole list of unit ids.
        val units = getAppComponent().unitComponent
        val commands = request.unitIds.flatMap { units.commands(it) }.distinct()
        // No dialog opens when no unit has a command; the banner shows the error instead.
        if (commands.isEmpty()) {
            showErrorMessage(getString(R.string.unit_no_commands))
            return
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.unit_send_command)
            .setItems(commands.toTypedArray()) { _, which ->
                units.sendCommand(request.unitIds, commands[which])
                // Shown as soon as sendCommand returns.
                showInfoMessage(getString(R.string.unit_command_sent, commands[which]))
            }
            .show()
    }

    companion object {
        /**
         * Ties the banner lookup to the tag given when the banner root is set.
         */
        private const val BANNER_TAG = "NetworkBannerFragment"
    }
}
