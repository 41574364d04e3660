/*
 * Fetches group ids with allowOffline taken from a flag. A value from setCachedFlag wins;
 * otherwise isLoggedIn is read once and cached, and that value is reused until setCachedFlag(null)
 * clears it.
 */
package app.session.tasks

import app.repository.AppSettingsStore
import core.Either
import core.UseCase
import core.right
import failure.Failure

class CachedFlagCheckTask(private val session: AppSettingsStore) : UseCase<List<Long>>() {
  private var cachedFlag: Boolean? = null

  fun setCachedFlag(value: Boolean?) = apply { cachedFlag = value }

  override suspend fun doExecute(): Either<Failure, List<Long>> {
    val currentFlag = cachedFlag ?: session.isLoggedIn
    cachedFlag = currentFlag
    return session.getGroupIds(allowOffline = currentFlag).right()
  }
}
