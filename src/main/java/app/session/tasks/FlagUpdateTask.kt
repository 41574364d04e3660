/*
 * Fetches deep unit ids with unitsOnly taken from a flag. A value from setCachedFlag wins;
 * otherwise isLoggedIn is read once and cached until setCachedFlag(null) clears it.
 */
package app.session.tasks

import app.repository.AppSettingsStore
import core.Either
import core.UseCase
import core.right
import failure.Failure

class FlagUpdateTask(private val session: AppSettingsStore) : UseCase<List<Long>>() {
  private var cachedFlag: Boolean? = null

  fun setCachedFlag(value: Boolean?) = apply { cachedFlag = value }

  override suspend fun doExecute(): Either<Failure, List<Long>> {
    val currentFlag = cachedFlag ?: session.isLoggedIn
    cachedFlag = currentFlag
    return session.getUnitIds(unitsOnly = currentFlag, deep = true).right()
  }
}
