/*
 * Declares synchronous session calls: two logins that return SessionData, saving and clearing
 * credentials, token revocation, and two unit-keyed calls that return a String.
 */
package app.api

import com.jalberix.wialon.data.model.SessionData

interface SessionApi {
  fun login(username: String, sid: String): SessionData
  fun saveCredentials(account: String, accountName: String)
  fun getStreamKey(unitId: Long, name: String): String
  fun loginWithUnit(username: String, uuid: Long, sid: String): SessionData
  fun revokeToken(token: String)
  fun clearCredentials(account: String)
  fun exportReport(unitId: Long, reportIds: LongArray, value: String): String
}
