/*
 * Composes the unit header from the model held in the state and the position text held in the view
 * model. locationText is Compose state, so the panel recomposes when the view model sets or clears
 * it.
 */
package widgets

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jalberix.wialon_client.R
import java.text.DateFormat
import java.util.Date
import unitinfo.UnitInfoState
import unitinfo.UnitViewModel

/** The unit screen's header: name, speed, last message time (if it has one) and position. */
@Composable
fun UnitInfoPanel(vm: UnitViewModel, state: UnitInfoState) {
    val unit = state.unit
    Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
        Text(unit.name, style = MaterialTheme.typography.subtitle1, fontWeight = FontWeight.Bold)
        // A time of 0 means no message, so the separator and date are left out. Any other time is
        // in seconds, is multiplied by 1000 for Date, and is shown in the short date-and-time
        // format of the default locale.
        Text(
            stringResource(R.string.unit_speed, unit.speed) + if (unit.time == 0L) "" else " · " +
                DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(unit.time * 1000)),
            style = MaterialTheme.typography.body2
        )
        // Shows the no-location string until loadLocation or subscribeLocation sets a position.
        Text(vm.locationText ?: stringResource(R.string.unit_no_location), style = MaterialTheme.typography.body2)
    }
}
