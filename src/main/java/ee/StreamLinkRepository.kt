package ee

import core.Either
import failure.Failure

/** Gives the link of a unit camera's recorded stream from a moment (epoch seconds) on. */
interface StreamLinkRepository {
    fun load(from: Long, unitId: Long, channel: Int): Single<Either<Failure, String>>
}

/** A result handed once to whoever subscribes. */
fun interface Single<T> {
    fun subscribe(onResult: (T) -> Unit)
}
