/*
 * A map provider's name and whether it is enabled, enabled by default.
 */
package com.jalberix.wialon.data.repository.map

data class MapProviderData(val name: String = "", val isEnabled: Boolean = true)
