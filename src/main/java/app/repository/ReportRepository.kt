/*
 * Lists report templates, exposes a readiness flag and the last result, executes a report over a
 * time range, and reads reports settings for a user id.
 */
package app.repository

import core.ApiException
import com.jalberix.wialon.domain.entities.reports.ReportResult
import com.jalberix.wialon.domain.entities.reports.ReportsSettings
import com.jalberix.wialon.domain.entities.reports.Template
import errors.AppException
import java.io.IOException

interface ReportRepository {
    val reportTemplates: List<Template>
    val isReportReady: Boolean
    val reportResult: ReportResult?

    @Throws(ApiException::class, AppException::class, IOException::class)
    fun executeReport(
        templateId: Long,
        reportResourceId: Long,
        objectId: String,
        reportTemplate: Template?,
        fromDate: Long,
        toDate: Long,
        tripDetectorType: String?
    ): ReportResult?

    fun getReportsSettings(userId: Long): ReportsSettings
}
