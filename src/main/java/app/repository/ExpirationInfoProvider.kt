/*
 * Returns expiration info, which may be null; isSilent is passed through to the implementation.
 */
package app.repository

import com.jalberix.wialon.domain.entities.ExpirationInfo

interface ExpirationInfoProvider {
    fun getExpirationInfo(isSilent: Boolean): ExpirationInfo?
}
