package app.mapper

import com.jalberix.wialon.App
import com.jalberix.wialon.domain.entities.AppUnit

/** A unit as the screens show it: the units component's mapping. */
object UnitMapper {
    fun toModel(unit: AppUnit) = App.instance.appComponent.unitComponent.toModel(unit)
}
