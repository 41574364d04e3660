package traces

import com.jalberix.wialon.domain.entities.Position

/** A unit's track in segments (oldest last); overlay holds what the map drew for it. */
class UnitTrace(val segments: Map<Long, List<Position>>) {
    var overlay: Any? = null
}
