/*
 * Looks up addresses for a Position, or address text for a latitude/longitude pair. Either result
 * may be null.
 */
package app.repository

import com.jalberix.wialon.domain.entities.Address
import com.jalberix.wialon.domain.entities.Position

interface AddressRepository {
    fun getAddressesByPosition(position: Position): List<Address>?

    fun getAddressText(latitude: Double, longitude: Double): String?
}
