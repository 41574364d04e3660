/*
 * Data-layer records for an app package on a device and for a unit.
 */
package com.jalberix.wialon.data.model.item

data class MobileAppData(val packageName: String, val device: String)

data class UnitData(val id: Long = 0, val name: String = "")
