/*
 * Exception with an optional message; UseCase maps it to UseCaseError.Network.
 */
package core

open class NetworkException(message: String = "") : Exception(message)
