package com.jalberix.wialon.domain.entities.reports

enum class ItemType { UNITS, GROUPS, GEOFENCES, GEOFENCES_GROUPS }

data class Template(val name: String, val itemType: ItemType)

data class ReportExecutionPropertiesDomain(val templateId: Long = 0, val itemId: Long = 0, val from: Long = 0, val to: Long = 0)

class ReportResult

class ReportsSettings
