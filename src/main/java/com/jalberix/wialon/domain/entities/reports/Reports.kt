package com.jalberix.wialon.domain.entities.reports

enum class ItemType { UNITS, GROUPS, GEOFENCES, GEOFENCES_GROUPS }

data class Template(val name: String, val itemType: ItemType)

class ReportExecutionPropertiesDomain

class ReportResult

class ReportsSettings
