package settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.navigation.compose.rememberNavController
import com.jalberix.wialon.presentation.MainActivity
import controller.BaseDialogFragment
import ixravan.IxraVanGraph

/** The settings section: the FAQ screens of [IxraVanGraph]. */
class SettingsController : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val userName = (activity as MainActivity).getAppComponent().faqComponent.userName
        return ComposeView(container.context).apply {
            setContent {
                IxraVanGraph(
                    userName = userName,
                    navController = rememberNavController(),
                    onNavigateBack = { @Suppress("DEPRECATION") activity?.onBackPressed() },
                    onActivityResult = { }
                )
            }
        }
    }
}
