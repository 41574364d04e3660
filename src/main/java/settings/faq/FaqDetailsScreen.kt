/*
 * Shows one FAQ entry's question and answer, lets the user mark it as useful or not, and reports
 * both the view and the rating to StatisticsManager. FaqDetailsScreen reads all its data from
 * FaqUiState and sends rating taps up through handleUiEvent as UiEvent.Like. It keeps no rating of
 * its own, so the highlight only changes once the caller passes in a new uiState. The view event
 * is sent when the screen enters composition and the rating when it leaves. FaqButton draws the
 * square outlined button used for both choices.
 */
package settings.faq

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import androidx.navigation.NavHostController

import com.jalberix.wialon_client.R

import androidx.compose.material.Divider

import spacer.HorizontalSpacer
import spacer.WidgetSpacer

import statistics.StatisticsManager

import theme.AppTheme
import theme.sizes

import toolbar.AppBar

@Composable
fun FaqDetailsScreen(
    navController: NavHostController,
    uiState: FaqUiState,
    handleUiEvent: (UiEvent) -> Unit
) {
    // The scaffold state is remembered so it survives recomposition; it is only passed to
    // Scaffold.
    val scaffoldState = rememberScaffoldState()

    // Keyed on Unit, so this runs once when the screen enters composition and not on
    // recomposition. If faqToSend is null at that moment, no view event is sent, even if it is set
    // later.
    LaunchedEffect(Unit) {
        uiState.faqToSend?.let {
            StatisticsManager.instance.sendEvent(it.text_id)
        }
    }

    // Reports the latest chosen rating once the screen leaves composition
    val latestState = rememberUpdatedState(uiState)
    // Also keyed on Unit, so onDispose runs once. Without rememberUpdatedState it would capture
    // the uiState from the first composition and report that rating instead of the final one.
    DisposableEffect(Unit) {
        onDispose {
            // Reads the holder instead of the parameter, so a later choice is seen. For example,
            // tapping No and then Yes sends only sendLike(id, true).
            val uiState = latestState.value
            // A null like means the user never rated, so nothing is reported.
            if (uiState.like != null) {
                uiState.faqToSend?.let { StatisticsManager.instance.sendLike(it.text_id, uiState.like) }
            }
        }
    }

    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            AppBar(
                title = stringResource(id = R.string.faq_title),
                navigationIcon = Icons.Filled.ArrowBack,
                onBackButtonClicked = { navController.navigateUp() },
            )
        },
        backgroundColor = AppTheme.colors.screenBackground
    ) { paddingValues ->

        Column(
            modifier = Modifier.padding(paddingValues)
        ) {

            LazyColumn(
                modifier = Modifier
                    .padding(sizes.horizSpacing)
            ) {
                // All content sits in a single item, so the question, answer and rating row scroll
                // as one block.
                item {
                    Text(
                        text = uiState.faqToSend?.q ?: "",
                        color = AppTheme.colors.text,
                        fontSize = sizes.bodyTitle,
                        fontWeight = FontWeight.SemiBold
                    )
                    WidgetSpacer(spacing = sizes.betweenOfRelatedElements)
                    Text(
                        text = uiState.faqToSend?.a ?: "",
                        color = AppTheme.colors.text,
                        fontSize = sizes.bodyTitle,
                    )
                    WidgetSpacer(spacing = sizes.betweenOfRelatedElements)
                    Divider()
                    WidgetSpacer(spacing = sizes.betweenOfRelatedElements)
                    Row(
                        modifier = Modifier.fillMaxWidth()
                            .height(sizes.buttonRowHeight),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        // The prompt is held in a fixed 120dp box, so long translations wrap
                        // inside it rather than pushing the buttons aside.
                        Text(
                            textAlign = TextAlign.Justify,
                            modifier = Modifier.size(120.dp),
                            text = stringResource(id = R.string.faq_is_useful),
                            fontSize = sizes.bodyTitle,
                            color = AppTheme.colors.text
                        )
                        HorizontalSpacer(spacing = sizes.smallNormSpacing)
                        // The button matching the current rating is highlighted
                        FaqButton(
                            text = stringResource(id = R.string.faq_no),
                            painter = painterResource(id = R.drawable.ic_dislike),
                            color = when(uiState.like) {
                                // The No button is highlighted only when like is false; an unrated
                                // state leaves both buttons passive.
                                null -> AppTheme.colors.passive
                                true -> AppTheme.colors.passive
                                else -> AppTheme.colors.interior
                            }
                        ) {
                            // Reports the choice upward only; the color changes after the caller
                            // updates uiState.like.
                            handleUiEvent(UiEvent.Like(false))
                        }
                        HorizontalSpacer(spacing = sizes.smallNormSpacing)
                        FaqButton(
                            text = stringResource(id = R.string.faq_yes),
                            painter = painterResource(id = R.drawable.ic_like),
                            color = when(uiState.like) {
                                null -> AppTheme.colors.passive
                                // The Yes button mirrors the No button: it is highlighted only
                                // when like is true.
                                true -> AppTheme.colors.interior
                                else -> AppTheme.colors.passive
                            }
                        ) {
                            handleUiEvent(UiEvent.Like(true))
                        }
                    }

                }
            }
        }

    }

}

@Composable
fun FaqButton(
    text: String,
    painter: Painter,
    color: Color,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The button is a fixed 80dp square, and the caller's modifier is applied before the size.
    OutlinedButton(
        modifier = modifier.size(80.dp),

        contentPadding = PaddingValues(
            start = 0.dp,
            top = sizes.buttonVerticalPadding,
            end = 0.dp,
            bottom = sizes.buttonVerticalPadding
        ),
        colors = ButtonDefaults.outlinedButtonColors(backgroundColor = color),
        onClick = { onClick() }
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painter,
                contentDescription = "",
            )
            HorizontalSpacer(spacing = sizes.iconTextSpacing)
            // The label is upper-cased and kept to one line so it fits beside the icon.
            Text(
                text = text.uppercase(),
                fontSize = sizes.smallTitle,
                fontWeight = FontWeight.Normal,
                maxLines = 1
            )
        }
    }
}
