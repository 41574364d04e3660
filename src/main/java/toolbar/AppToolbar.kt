/*
 * Draws a Material top bar with a title and one navigation icon button. AppBar only forwards its
 * arguments to AppToolbar.
 */
package toolbar

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

/** The screen's top bar: a title and a navigation button. */
@Composable
fun AppToolbar(title: String, navigationIcon: ImageVector, onNavigationClick: () -> Unit) {
    TopAppBar(
        title = { Text(text = title) },
        navigationIcon = {
            IconButton(onClick = onNavigationClick) {
                // The content description is "Back" whatever icon is passed in.
                Icon(imageVector = navigationIcon, contentDescription = "Back")
            }
        }
    )
}

@Composable
fun AppBar(title: String, navigationIcon: ImageVector, onBackButtonClicked: () -> Unit) =
    AppToolbar(title, navigationIcon, onBackButtonClicked)
