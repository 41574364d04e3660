/*
 * Passes a flag to the unit repository's setUnitsLoaded, but every run returns at once after
 * setFlags is called with syncCheck true. The flag comes from setFlags; isSearchEnabled is read
 * and cached only when setFlags was never called.
 */
package app.session.tasks

import app.repository.AppSettingsStore
import app.repository.UnitRepository
import core.Either
import core.UseCase
import core.right
import failure.Failure

class ItemSyncTask(
  private val itemRepository: UnitRepository,
  private val sessionRepository: AppSettingsStore,
) : UseCase<Unit>() {

  private var cachedRemoteFlag: Boolean? = null
  private var completed: Boolean? = null

  fun setFlags(remoteFlag: Boolean, syncCheck: Boolean = false) = apply {
    cachedRemoteFlag = remoteFlag
    completed = syncCheck
  }

  override suspend fun doExecute(): Either<Failure, Unit> {
    if (completed == true) return Unit.right()

    val flag = cachedRemoteFlag ?: sessionRepository.isSearchEnabled.also { cachedRemoteFlag = it }
    itemRepository.setUnitsLoaded(flag)

    return Unit.right()
  }
}
