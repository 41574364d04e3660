/*
 * Returns the store's isLoggedIn value as a success, reading it again on every run with no
 * caching.
 */
package app.session.tasks

import app.repository.AppSettingsStore
import core.Either
import core.UseCase
import core.right
import failure.Failure

class LoadFlagTask(private val session: AppSettingsStore) : UseCase<Boolean>() {
  override suspend fun doExecute(): Either<Failure, Boolean> {
    return session.isLoggedIn.right()
  }
}
