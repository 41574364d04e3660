package core

import android.os.Looper
import app.repository.AnalyticsRepository
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import errors.UseCaseError
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UseCaseTest {
    private val logged = mutableListOf<String?>()
    private val analytics = object : AnalyticsRepository {
        override fun logEvent(event: AnalyticsEvent) { logged += event.paramValue }
    }

    private inner class Failing(val e: Exception) : UseCase<Int>(analytics) {
        fun observe() = executeUseCase2<Int> { throw e }
        override suspend fun doExecute(): Any = throw e
    }

    private fun errorOf(e: Exception) = runBlocking { Failing(e).observe().first() }

    @Test
    fun apiCodesMapToErrorsAndOnlyUnexpectedCodesAreLogged() {
        assertEquals(Either.Left(UseCaseError.Timeout), errorOf(ApiException(4)))
        assertEquals(Either.Left(UseCaseError.Timeout), errorOf(ApiException(8)))
        assertEquals(Either.Left(UseCaseError.Unauthorized), errorOf(ApiException(7)))
        assertEquals(Either.Left(UseCaseError.Server), errorOf(ApiException(0)))
        assertEquals(Either.Left(UseCaseError.Server), errorOf(ApiException(5)))
        assertEquals(listOf("7", "5"), logged)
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
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertEquals(Either.Left(UseCaseError.Unauthorized), result)
        assertSame(Looper.getMainLooper().thread, thread)
    }
}
