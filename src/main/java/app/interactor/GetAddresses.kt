/*
 * Looks up the addresses for a position and returns the outcome as a single Either in a flow that
 * runs on the IO dispatcher. It builds its own flow rather than using executeUseCase, so it maps
 * failures to UseCaseError values itself.
 */
package app.interactor

import app.repository.AddressRepository
import com.jalberix.wialon.domain.entities.Address
import com.jalberix.wialon.domain.entities.Position
import core.Either
import core.UseCase
import core.left
import core.right
import errors.UseCaseError
import failure.Failure
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class GetAddresses(private val gis: AddressRepository) : UseCase<List<Address>>() {

    fun observeAddresses(position: Position): Flow<Either<Failure, List<Address>>> {
        return flow { emit(fetchAddresses(position)) }
            .flowOn(Dispatchers.IO)
    }

    private fun fetchAddresses(
        position: Position
    ): Either<Failure, List<Address>> =
        try {
            val data = gis.getAddressesByPosition(position)
            // Both null and an empty list become NotFound, so a Right always carries at least one
            // address.
            if (data.isNullOrEmpty()) {
                UseCaseError.NotFound.left()
            } else {
                right(data)
            }
        } catch (e: Exception) {
            // Any exception from the repository is reported as RequestFailed and does not
            // propagate out of the flow.
            e.printStackTrace()
            UseCaseError.RequestFailed.left()
        }
}
