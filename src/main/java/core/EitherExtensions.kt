/*
 * Helpers that wrap a UseCaseError in Left and any value in Right.
 */
package core

import errors.UseCaseError

fun UseCaseError.left(): Either.Left<UseCaseError> = Either.Left(this)

fun <T> right(value: T) = Either.Right(value)

@JvmName("rightOf") fun <T> T.right() = right(this)
