/*
 * Holds the app's Compose colours, body text style and spacing sizes as shared singletons and
 * top-level values that screens read directly.
 */
package theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The app's Compose colours, read as `AppTheme.colors`. */
object AppTheme {
    val colors = AppColors()
}

/**
 * Every colour has a default, so AppColors() gives the app palette; the link colour is nested
 * under link.
 */
class AppColors(
    val screenBackground: Color = Color(0xFFF2F2F2),
    val backgroundPrimary: Color = Color(0xFFF2F2F2),
    val backgroundSecondary: Color = Color.White,
    val text: Color = Color(0xFF212121),
    val textPrimary: Color = Color(0xFF212121),
    val iconTint: Color = Color(0xFF757575),
    val passive: Color = Color.White,
    val interior: Color = Color(0xFFBBD6FF),
    val link: LinkColors = LinkColors(Color(0xFF4087FE))
)

class LinkColors(val text: Color)

object AppTypography {
    val body = TextStyle(fontSize = 16.sp)
}

/**
 * Screens read the single top-level sizes instance below. bodyTitle and smallTitle are text sizes
 * in sp; the rest are dp.
 */
class AppSizes {
    val horizSpacing = 16.dp
    val betweenOfRelatedElements = 12.dp
    val smallNormSpacing = 8.dp
    val iconTextSpacing = 4.dp
    val buttonRowHeight = 120.dp
    val buttonVerticalPadding = 8.dp
    val bodyTitle = 16.sp
    val smallTitle = 12.sp
}

val sizes = AppSizes()

val defaultPadding = 16.dp

val defaultTextSize = 16.sp
