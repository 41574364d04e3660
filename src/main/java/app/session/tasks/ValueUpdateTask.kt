/*
 * Sets isSoundEnabled to true for value 0 and to false otherwise, e.g. for 1. setValue must run
 * first, or !! throws on null.
 */
package app.session.tasks

import app.repository.AppSettingsStore
import core.Either
import core.UseCase
import core.right
import failure.Failure

class ValueUpdateTask(private val session: AppSettingsStore) : UseCase<Unit>() {
  private var value: Int? = null

  fun setValue(value: Int) = apply { this.value = value }

  override suspend fun doExecute(): Either<Failure, Unit> {
    session.isSoundEnabled = value!! == 0
    return Unit.right()
  }
}
