package errors

/**
 * The one error type of the use cases; failure.Failure and failure.FaqError name it too.
 */
sealed class UseCaseError {
    object Timeout : UseCaseError()
    object Unauthorized : UseCaseError()
    object Server : UseCaseError()
    object Network : UseCaseError()
    object Unknown : UseCaseError()
    object NotFound : UseCaseError()
    object RequestFailed : UseCaseError()
    data class Coded(val reason: String) : UseCaseError()
}
