/*
 * Emits the unit icon set for the session's current themeName through executeUseCase, so the icons
 * follow the selected theme.
 */
package app.interactor

import app.repository.AppSettingsStore
import app.repository.UnitSettingsStore
import com.jalberix.wialon.domain.entities.UnitIconsModel
import core.Either
import core.UseCase
import failure.Failure
import kotlinx.coroutines.flow.Flow

class UnitIconsLoader(
    private val settings: UnitSettingsStore,
    private val session: AppSettingsStore
) : UseCase<UnitIconsModel>() {

    fun observeIcons(): Flow<Either<Failure, UnitIconsModel>> = executeUseCase {
        settings.getUnitIcons(session.themeName)
    }
}
