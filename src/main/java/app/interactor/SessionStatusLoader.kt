/*
 * Returns the session's stored mapType wrapped as a Right, with no parameters or configuration
 * needed.
 */
package app.interactor

import app.repository.AppSettingsStore
import core.UseCase
import core.right

class SessionStatusLoader(
    private val session: AppSettingsStore,
) : UseCase<Any>() {

    override suspend fun doExecute(): Any = right(
        session.mapType,
    )
}
