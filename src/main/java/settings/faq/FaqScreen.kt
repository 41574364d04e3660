/*
 * Shows a FAQ screen: a toolbar with a back arrow, a scrolling list of questions taken from
 * uiState.faq, and a documentation link pinned to the bottom. When the screen first appears it
 * reports the opening to Feedback and sends UiEvent.LoadEvent so the caller can fill the state.
 * Tapping a question does one of two things. It either opens an e-mail chooser through an
 * activity-result launcher whose result goes to onActivityResult, or it dispatches SendFeedback
 * with the chosen entry and then navigates to the details route.
 */
package settings.faq

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import com.jalberix.wialon_client.R
import divider.ListDivider
import feedback.Feedback
import theme.AppTheme
import theme.AppTypography
import theme.defaultPadding
import theme.defaultTextSize
import toolbar.AppToolbar

@Composable
fun FaqScreen(
    navController: NavController,
    uiState: FaqUiState,
    handleUiEvent: (UiEvent) -> Unit,
    onNavigateBack: () -> Unit,
    onActivityResult: (ActivityResult) -> Unit
) {
    // Remembered so the scaffold keeps the same state across recompositions instead of getting a
    // fresh one on each pass.
    val scaffoldState = rememberScaffoldState()
    // The launcher must be registered during composition, not inside a click handler, which is why
    // it is created here and only launched later from a row tap; every result is forwarded
    // unchanged to onActivityResult.
    val launcher = rememberLauncherForActivityResult(contract = ActivityResultContracts.StartActivityForResult(), onActivityResult)
    val context = LocalContext.current

    // Keyed on Unit, so this runs once when the screen enters composition and not on
    // recompositions; it runs again only if the screen leaves composition and comes back.
    LaunchedEffect(Unit) {
        Feedback.onFaqOpened()
        handleUiEvent(UiEvent.LoadEvent)
    }

    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            AppToolbar(
                title = stringResource(id = R.string.faq_title),
                navigationIcon = Icons.Filled.ArrowBack,
                onNavigationClick = { onNavigateBack() }
            )
        },
        backgroundColor = AppTheme.colors.backgroundPrimary
    ) { paddingValues ->
        Box(Modifier.fillMaxSize().padding(paddingValues)) {
            LazyColumn {
                // No key is given, so rows are identified by position; when uiState.faq changes,
                // the list recomposes from the new contents.
                items(uiState.faq) { faq ->
                    FaqSelectionButton(text = faq.q) {
                        // An entry with id -1 opens an e-mail chooser instead of the details screen
                        if (faq.id == -1) {
                            Feedback.onTopicSelected("Other")
                            // The recipient and any other fields come entirely from
                            // uiState.emailUri; wrapping the intent in a chooser lets the user
                            // pick the mail app.
                            val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
                                data = Uri.parse(uiState.emailUri)
                            }
                            launcher.launch(Intent.createChooser(emailIntent, context.getString(R.string.faq_feedback)))
                        } else {
                            // The event is dispatched before navigate, so the handler receives the
                            // selected entry before the details route opens.
                            handleUiEvent(UiEvent.SendFeedback(faq))
                            navController.navigate("screen_faq_details")
                        }
                    }
                }
            }
            // Drawn after the LazyColumn inside the same Box, so it is layered above the list and
            // aligned to the bottom center.
            Text(
                text = stringResource(id = R.string.faq_open_doc),
                modifier = Modifier
                    .padding(defaultPadding)
                    .align(Alignment.BottomCenter)
                    .clickable { openLink(context, uiState.documentationUrl) },
                color = AppTheme.colors.link.text,
                fontSize = defaultTextSize
            )
        }
    }
}

/**
 * Shows one tappable row of question text and a chevron, followed by a divider that is inset from
 * the start edge.
 */
@Composable
private fun FaqSelectionButton(
    text: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    Column(modifier = modifier) {
        Row(
            modifier = Modifier
                .background(AppTheme.colors.backgroundSecondary)
                .fillMaxWidth()
                .clickable {
                    onClick()
                },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text all remaining width, so long questions wrap and the
            // chevron stays at the end.
            Text(
                text = text,
                modifier = Modifier.padding(defaultPadding).weight(1f),
                color = AppTheme.colors.textPrimary,
                style = AppTypography.body,
            )
            Image(
                painter = painterResource(id = R.drawable.ic_baseline_chevron_right_24dp),
                contentDescription = null,
                modifier = Modifier.padding(end = defaultPadding),
                colorFilter = ColorFilter.tint(AppTheme.colors.iconTint),
            )
        }
        ListDivider(Modifier.padding(start = defaultPadding))
    }
}

/**
 * Any exception from starting the view intent, such as no app being able to handle the URL, is
 * only printed, so a failed tap produces no visible result.
 */
private fun openLink(context: Context, url: String) {
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
