/*
 * Hosts the FAQ flow as a Compose NavHost with a list route and a details route. Both routes share
 * one FaqViewModel, which is built by a factory from the activity's dependency component. The
 * hosting context must be MainActivity, or the cast throws.
 */
package ixravan

import androidx.activity.result.ActivityResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.jalberix.wialon.presentation.MainActivity
import settings.faq.FaqDetailsScreen
import settings.faq.FaqScreen
import settings.faq.FaqViewModel

@Composable
fun FaqNavGraph(
    userName: String?,
    navController: NavHostController,
    onNavigateBack: () -> Unit,
    onActivityResult: (ActivityResult) -> Unit
) {
    val context = LocalContext.current
    val appComponent = (context as MainActivity).getActivityComponent()
    // Created above NavHost, so both destinations get the same instance and the details screen
    // sees the state left by the list screen.
    val viewModel = viewModel<FaqViewModel>(
        factory = object : ViewModelProvider.Factory {
            // The cast is unchecked because the factory returns a FaqViewModel for any requested
            // modelClass.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return FaqViewModel(context.application, appComponent.faqComponent.faqLoader) as T
            }
        }
    )

    NavHost(
        navController = navController,
        startDestination = "screen_faq"
    ) {
        composable(route = "screen_faq") {
            // This runs on every recomposition of the route, which pushes the current userName
            // into the view model each time.
            viewModel.setUserName(userName)
            // collectAsState recomposes the screen whenever the view model's state flow emits.
            val uiState = viewModel.getUiStateFlow().collectAsState().value
            FaqScreen(
                navController = navController,
                uiState = uiState,
                handleUiEvent = viewModel::onEvent,
                onNavigateBack = onNavigateBack,
                onActivityResult = onActivityResult
            )
        }
        // Reads the same shared state flow as the list route, with no extra arguments passed
        // through the route.
        composable(route = "screen_faq_details") {
            val uiState = viewModel.getUiStateFlow().collectAsState().value
            FaqDetailsScreen(
                navController = navController,
                uiState = uiState,
                handleUiEvent = viewModel::onEvent
            )
        }
    }
}
