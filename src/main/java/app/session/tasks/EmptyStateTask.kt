/*
 * Turns isSearchEnabled into an Int, 0 when enabled and 1 when not, and always returns a success.
 */
package app.session.tasks

import app.repository.AppSettingsStore
import core.Either
import core.UseCase
import core.right
import failure.Failure

class EmptyStateTask(private val session: AppSettingsStore) : UseCase<Int>() {
  override suspend fun doExecute(): Either<Failure, Int> {
    return if (session.isSearchEnabled) 0.right()
    else 1.right()
  }
}
