package server

import com.jalberix.wialon.domain.entities.ExpirationInfo
import app.repository.ExpirationInfoProvider
import java.util.concurrent.TimeUnit

/**
 * Stand-in for the fleet server's account expiry: the days left until the data file's
 * "account.expiresAt" (epoch milliseconds), or none when the account does not expire.
 */
class StubExpirationInfoProvider(
    private val server: FleetServer,
    private val now: () -> Long = System::currentTimeMillis
) : ExpirationInfoProvider {

    override fun getExpirationInfo(isSilent: Boolean): ExpirationInfo? {
        val expiresAt = server.data.optJSONObject("account")?.optLong("expiresAt", 0L) ?: 0L
        if (expiresAt == 0L) return null
        val daysLeft = TimeUnit.MILLISECONDS.toDays(expiresAt - now()).toInt().coerceAtLeast(0)
        return ExpirationInfo(daysLeft)
    }
}
