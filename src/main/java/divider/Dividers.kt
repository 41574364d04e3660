package divider

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.material.Divider

/** The thin line between the rows of a list. */
@Composable
fun ListDivider(modifier: Modifier = Modifier) = Divider(modifier, thickness = 0.5.dp)
