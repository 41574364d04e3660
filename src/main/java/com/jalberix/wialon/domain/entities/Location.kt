/*
 * A latitude and longitude pair, compared by value.
 */
package com.jalberix.wialon.domain.entities

data class Location(val latitude: Double, val longitude: Double)
