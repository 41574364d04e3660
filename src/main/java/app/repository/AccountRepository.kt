/*
 * Exposes the known app accounts and the current one, which may be null. Login, refresh, delete
 * and logout are suspend functions, so they must be called from a coroutine; the other members are
 * plain calls.
 */
package app.repository

import com.jalberix.wialon.domain.entities.AppAccount
import errors.AppException

interface AccountRepository {
    val currentAccount: AppAccount?
    fun getAccounts(isCurrentEnabled: Boolean): List<AppAccount>
    suspend fun loginAccount(lastAccount: String?): AppAccount
    suspend fun refreshAccounts()
    suspend fun deleteAccount(account: AppAccount)
    suspend fun logoutAccount(account: AppAccount)
    /**
     * checkPassword is the only member that declares AppException. Its String result may be null,
     * so callers must handle both a thrown error and an empty answer.
     */
    @Throws(AppException::class)
    suspend fun checkPassword(login: String): String?
    fun saveAccount(account: AppAccount?)
}
