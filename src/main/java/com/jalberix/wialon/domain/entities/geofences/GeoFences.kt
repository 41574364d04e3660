package com.jalberix.wialon.domain.entities.geofences

data class GeoFencesGroup(val geoFencesGroupId: Long, val name: String, val resourceId: Long)

class GeoFenceDetails

class GeoFenceDomainEntity
