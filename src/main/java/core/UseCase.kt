/*
 * Base class for background work whose result is an Either with UseCaseError on the Left. execute
 * runs doExecute on the IO dispatcher, turns any thrown Exception into a Left through mapError,
 * and passes the result to a callback on Main. executeUseCase instead returns a flow that runs its
 * block only when collected. mapError picks the UseCaseError case from the exception type and API
 * code, and may report API errors to analytics.
 */
package core

import app.repository.AnalyticsRepository
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import errors.UseCaseError
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

abstract class UseCase<R>(private val analytics: AnalyticsRepository? = null) {

    private var job: Job? = null
    /**
     * Kept so that the next execute call can cancel this worker.
     */
    private var workerJob: Deferred<Either<UseCaseError, R>>? = null
    protected val scope = CoroutineScope(Dispatchers.Main)

    @Throws(exceptions.ServiceException::class, ApiException::class, IOException::class)
    open suspend fun doExecute(): Any {
        // A subclass that does not override this reaches the catch in execute, which yields
        // UseCaseError.Unknown.
        throw RuntimeException("This method is not supported. Use executeUseCase() method")
    }

    fun execute(onResult: (Either<UseCaseError, R>) -> Unit = {}) {
        // Cancelling both active earlier jobs first stops a repeated execute call from delivering
        // a stale result to its callback.
        workerJob?.apply { if (isActive) cancel() }
        job?.apply { if (isActive) cancel() }

        // doExecute runs on the IO dispatcher, and any Exception becomes a Left.
        workerJob = scope.async(Dispatchers.IO) {
            try {
                doExecute() as Either<UseCaseError, R>
            } catch (e: Exception) {
                e.printStackTrace()
                mapError(e).left()
            }
        }

        // onResult is invoked on Main.
        job = scope.launch {
            workerJob?.await()?.also { result ->
                onResult(result)
            }
        }
    }

    /**
     * This type parameter R shadows the class's R, so the returned flow can carry any result type.
     */
    protected fun <R> executeUseCase(block: () -> R): Flow<Either<UseCaseError, R>> {
        return flow {
            // The block runs when the flow is collected, on IO, and a failure emits a Left
            // instead of throwing.
            emit(try {
                right(block())
            } catch (e: Exception) {
                e.printStackTrace()
                mapError(e).left()
            })
        }.flowOn(Dispatchers.IO)
    }

    private fun mapError(e: Exception): UseCaseError =
        when (e) {
            is ApiException -> {
                // Codes 0, 4 and 8 are not logged; for example, code 7 is logged as error_api and
                // then mapped to Unauthorized.
                if (e.code != 0 && e.code != 4 && e.code != 8) {
                    analytics?.logEvent(AnalyticsEvent("error_api", "error_code", e.code.toString()))
                }

                when (e.code) {
                    4,
                    8 -> UseCaseError.Timeout
                    7 -> UseCaseError.Unauthorized
                    else -> UseCaseError.Server
                }
            }

            is NetworkException -> UseCaseError.Network
            is CodedException -> UseCaseError.Coded(e.reason)
            else -> UseCaseError.Unknown
        }
}
