/*
 * Returns the repository's current units list wrapped as a Right, with no parameters.
 */
package app.interactor

import app.repository.UnitRepository
import core.UseCase
import core.right

class UnitListLoader(
    private val items: UnitRepository
) : UseCase<Any>() {

    override suspend fun doExecute(): Any {
        return right(
            items.unitsList
        )
    }
}
