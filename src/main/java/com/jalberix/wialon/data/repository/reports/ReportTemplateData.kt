/*
 * A report template's id and name, both empty by default.
 */
package com.jalberix.wialon.data.repository.reports

data class ReportTemplateData(val id: Long = 0, val name: String = "")
