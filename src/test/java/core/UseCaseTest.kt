/*
 * Checks how UseCase turns exceptions into errors. Failing throws a chosen exception from its
 * block, and the test reads the Either.Left that comes out, either from the flow returned by
 * executeUseCase or through the execute callback. analytics records which API codes get logged.
 * errorOf collects on a pool thread while the test thread keeps pumping the main looper, so work
 * sent to Main can run without deadlocking.
 */
package core

import android.os.Looper
import app.repository.AnalyticsRepository
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import errors.UseCaseError
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UseCaseTest {
    private val logged = mutableListOf<String?>()
    /**
     * A stub repository that keeps the paramValue of each logged event.
     */
    private val analytics = object : AnalyticsRepository {
        override fun logEvent(event: AnalyticsEvent) { logged += event.paramValue }
    }

    /**
     * Holds the thread the block last ran on, to show it was not the main thread.
     */
    private var blockThread: Thread? = null

    private inner class Failing(val e: Exception) : UseCase<Int>(analytics) {
        /**
         * observe goes through executeUseCase; doExecute is the path that execute() takes.
         */
        fun observe() = executeUseCase<Int> { blockThread = Thread.currentThread(); throw e }
        override suspend fun doExecute(): Any = throw e
    }

    // Collected off the main thread while the main looper runs, so a block sent to Main runs there.
    private fun errorOf(e: Exception): Any? {
        // supplyAsync runs the collection on the common pool, and runBlocking waits there for the
        // flow's first item.
        val result = CompletableFuture.supplyAsync { runBlocking { Failing(e).observe().first() } }
        // The test thread is the main looper's thread, so it must keep idling the looper;
        // otherwise work sent to Main never runs and the future never completes.
        while (!result.isDone) shadowOf(Looper.getMainLooper()).idle()
        return result.get()
    }

    @Test
    fun apiCodesMapToErrorsAndOnlyUnexpectedCodesAreLogged() {
        assertEquals(Either.Left(UseCaseError.Timeout), errorOf(ApiException(4)))
        assertEquals(Either.Left(UseCaseError.Timeout), errorOf(ApiException(8)))
        assertEquals(Either.Left(UseCaseError.Unauthorized), errorOf(ApiException(7)))
        assertEquals(Either.Left(UseCaseError.Server), errorOf(ApiException(0)))
        assertEquals(Either.Left(UseCaseError.Server), errorOf(ApiException(5)))
        // Of codes 4, 8, 7, 0 and 5, only 7 and 5 are logged, as strings and in call order.
        assertEquals(listOf("7", "5"), logged)
        assertNotSame(Looper.getMainLooper().thread, blockThread)
    }

    @Test
    fun otherExceptionsMapToTheirErrors() {
        assertEquals(Either.Left(UseCaseError.Network), errorOf(NetworkException("down")))
        assertEquals(Either.Left(UseCaseError.Coded("quota")), errorOf(CodedException(3, "quota")))
        assertEquals(Either.Left(UseCaseError.Unknown), errorOf(IllegalStateException()))
        assertEquals(emptyList<String>(), logged)
    }

    @Test
    fun executeDeliversTheMappedErrorOnTheMainThread() {
        var result: Any? = null
        var thread: Thread? = null
        Failing(ApiException(7)).execute { result = it; thread = Thread.currentThread() }
        val deadline = System.currentTimeMillis() + 5000
        // Pumps the main looper for up to five real seconds, since the callback is posted there.
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertEquals(Either.Left(UseCaseError.Unauthorized), result)
        assertSame(Looper.getMainLooper().thread, thread)
    }
}
