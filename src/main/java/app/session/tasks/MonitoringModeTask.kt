package app.session.tasks

import app.repository.AppSettingsStore
import core.Either
import core.UseCase
import failure.Failure
import kotlinx.coroutines.flow.Flow

/**
 * Query use case that returns [Flow] of results instead of single item.
 */
class MonitoringModeTask(private val session: AppSettingsStore) : UseCase<Int>() {

  /**
   * Wraps session.pageCount in a Flow of Either results via executeUseCase.
   */
  fun observeMonitoringMode(): Flow<Either<Failure, Int>> = executeUseCase { session.pageCount }
}
