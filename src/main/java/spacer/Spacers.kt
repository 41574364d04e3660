/*
 * Fixed-size Compose gaps: a height-only spacer for columns and a width-only one for rows.
 */
package spacer

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/** Vertical space between widgets of a column. */
@Composable
fun WidgetSpacer(spacing: Dp) = Spacer(Modifier.height(spacing))

/**
 * A gap of the given width, for rows.
 */
@Composable
fun HorizontalSpacer(spacing: Dp) = Spacer(Modifier.width(spacing))
