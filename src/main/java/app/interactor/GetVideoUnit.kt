package app.interactor

import app.repository.UnitRepository

/** The unit a video screen's map shows. */
class GetVideoUnit(private val units: UnitRepository) {
    fun execute(unitId: Long) = units.getUnit(unitId)
}
