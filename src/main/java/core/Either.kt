/*
 * Holds either a Left or a Right value; fold runs the function matching the present case.
 */
package core

sealed class Either<out L, out R> {
    data class Left<out L>(val l: L) : Either<L, Nothing>()
    data class Right<out R>(val r: R) : Either<Nothing, R>()

    fun fold(fnLeft: (L) -> Any, fnRight: (R) -> Any): Any =
        when (this) {
            is Left -> fnLeft(l)
            is Right -> fnRight(r)
        }
}
