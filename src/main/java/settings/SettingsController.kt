/*
 * Shows the settings section as a Compose FAQ navigation graph inside a dialog fragment, and makes
 * Back pop inside that graph before it leaves the section. handleBack reads the navigation
 * controller that the composed content stores.
 */
package settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.jalberix.wialon.presentation.MainActivity
import controller.BaseDialogFragment
import ixravan.FaqNavGraph

/** The settings section: the FAQ screens of [FaqNavGraph]. */
class SettingsController : BaseDialogFragment() {

    /**
     * Set by rememberNavController during composition. Until the content first composes it is
     * null, and handleBack goes straight to the parent.
     */
    private var navController: NavHostController? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        // The cast requires the host activity to be MainActivity; any other host throws a
        // ClassCastException.
        val userName = (activity as MainActivity).getAppComponent().faqComponent.userName
        return ComposeView(container.context).apply {
            setContent {
                FaqNavGraph(
                    userName = userName,
                    navController = rememberNavController().also { navController = it },
                    onNavigateBack = { @Suppress("DEPRECATION") activity?.onBackPressed() },
                    onActivityResult = { }
                )
            }
        }
    }

    /** Back goes from the details to the list before it leaves the section. */
    override fun handleBack(): Boolean =
        navController?.takeIf { it.previousBackStackEntry != null }?.popBackStack() == true || super.handleBack()
}
