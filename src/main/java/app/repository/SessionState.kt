/*
 * Read-only connection, refresh and error state, plus calls that set the session active or reset
 * it.
 */
package app.repository

interface SessionState {
    val isConnected: Boolean
    val isRefreshing: Boolean
    val errorCode: Int
    val errorMessage: String?
    val retryAttempts: Int
    fun setSessionActive(isActive: Boolean)
    fun resetSession()
}
