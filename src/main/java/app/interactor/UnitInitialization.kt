/*
 * Selects a unit in the repository by launching executeUseCase in the base class scope; initUnit
 * returns at once and neither waits for nor reports the result.
 */
package app.interactor

import app.repository.AppSettingsStore
import app.repository.UnitEventRepository
import app.repository.UnitRepository
import core.UseCase
import kotlinx.coroutines.launch

class UnitInitialization(
    private val events: UnitEventRepository,
    private val session: AppSettingsStore,
    private val items: UnitRepository
) : UseCase<Unit>() {

    fun initUnit(unitId: Long) {
        scope.launch {
            // The result is ignored; collecting only triggers the selection.
            executeUseCase { items.selectUnit(unitId) }
                .collect { }
        }
    }
}
