package unitinfo

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import fenbefen.UnitLocation
import fenbefen.UnitModel
import java.util.Locale

/** What the unit's info panel shows beyond the model: its position as text. */
class UnitViewModel(private val positions: (Long) -> UnitLocation?) {
    var locationText by mutableStateOf<String?>(null)
        private set

    fun clear() {
        locationText = null
    }

    fun loadLocation(id: Long, location: UnitLocation?) {
        locationText = location?.let { String.format(Locale.US, "%.5f, %.5f", it.lat, it.lng) }
    }

    /** Takes the server's latest position of the unit, when it has one. */
    fun subscribeLocation(id: Long, location: UnitLocation?) {
        positions(id)?.let { loadLocation(id, it) }
    }
}

data class UnitInfoState(val unit: UnitModel)
