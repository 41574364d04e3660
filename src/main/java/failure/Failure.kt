/*
 * Gives UseCaseError two more names, and both aliases are that same type.
 */
package failure

typealias Failure = errors.UseCaseError
typealias FaqError = errors.UseCaseError
