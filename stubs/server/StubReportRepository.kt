/*
 * Turns the shared FleetServer data into report runs. executeReport first checks the denied ids.
 * It then filters the item's messages by period and sorts them by time, looks up a display name
 * through items, and sums great-circle distances between consecutive messages. The resulting text
 * lines go to writePdf. reportResult is cleared only after the denial check and set only once the
 * PDF is written, so a denied call leaves the previous result and isReportReady unchanged.
 */
package server

import app.dialogs.ItemModel
import app.repository.ReportRepository
import com.jalberix.wialon.App
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import com.jalberix.wialon.domain.entities.reports.ItemType
import com.jalberix.wialon.domain.entities.reports.ReportResult
import com.jalberix.wialon.domain.entities.reports.ReportsSettings
import com.jalberix.wialon.domain.entities.reports.Template
import core.ApiException
import fenbefen.GeoFence
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the fleet server's reports. Templates come from the data file's "reportTemplates";
 * "reportData" holds the server clock and zone, the ids it denies ("denied") and each item's
 * messages by id ("messages": t, lat, lon, speed). A report counts the item's messages in the
 * period (distance, top speed, first and last) and is written as a one-page PDF into the app's
 * cache; with no message in the period the server answers null, for a denied item error 7.
 * The items to report on are the file's "units" and the geofences of its "geofenceGroups".
 */
class StubReportRepository(private val server: FleetServer) : ReportRepository {

    private val data: JSONObject get() = server.data.optJSONObject("reportData") ?: JSONObject()

    override val reportTemplates: List<Template>
        get() = server.list("reportTemplates").map {
            Template(it.getString("name"), ItemType.valueOf(it.getString("itemType")), it.getLong("id"))
        }

    override var reportResult: ReportResult? = null
        private set

    override val isReportReady: Boolean get() = reportResult != null

    val serverTime: ServerTime
        get() = ServerTime(data.getLong("serverTime"), TimeZone.getTimeZone(data.getString("timeZone")))

    fun items(type: ItemType): List<ItemModel> {
        val groups = server.list("geofenceGroups")
        return when (type) {
            ItemType.UNITS -> server.list("units").map { ItemModel(it.getLong("id"), it.getString("name"), itemType = ItemType.UNITS) }
            ItemType.GEOFENCES -> groups.flatMap { group ->
                group.optJSONArray("geofences").objects().map {
                    ItemModel.fromGeoFence(GeoFence(it.getLong("id"), it.getString("name"), group.getLong("resourceId")))
                }
            }
            ItemType.GEOFENCES_GROUPS -> groups.map {
                ItemModel.fromGeoFencesGroup(GeoFencesGroup(it.getLong("id"), it.getString("name"), it.getLong("resourceId")))
            }
            ItemType.GROUPS -> emptyList()
        }
    }

    override fun executeReport(
        templateId: Long,
        reportResourceId: Long,
        objectId: String,
        reportTemplate: Template?,
        fromDate: Long,
        toDate: Long,
        tripDetectorType: String?
    ): ReportResult? {
        val denied = data.optJSONArray("denied")
        if (denied != null && (0 until denied.length()).any { denied.get(it).toString() == objectId }) {
            throw ApiException(7, "Access denied")
        }
        val messages = data.optJSONObject("messages")?.optJSONArray(objectId).objects()
            .filter { it.getLong("t") in fromDate..toDate }
            .sortedBy { it.getLong("t") }
        reportResult = null
        if (messages.isEmpty()) return null

        val type = reportTemplate?.itemType ?: ItemType.UNITS
        val name = items(type).firstOrNull { it.id.toString() == objectId }?.name ?: objectId
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).apply { timeZone = serverTime.timeZone }
        val km = messages.zipWithNext { a, b -> distanceKm(a, b) }.sum()
        val lines = listOf(
            reportTemplate?.name ?: "Report",
            "Item: $name",
            "Period: ${format.format(fromDate)} - ${format.format(toDate)}",
            "Messages: ${messages.size}",
            "Distance: ${String.format(Locale.US, "%.1f", km)} km",
            "Max speed: ${messages.maxOf { it.getInt("speed") }} km/h",
            "First message: ${format.format(messages.first().getLong("t"))}",
            "Last message: ${format.format(messages.last().getLong("t"))}"
        )
        val file = File(App.instance.cacheDir, "reports/report_${templateId}_${objectId}_$fromDate.pdf")
        file.parentFile!!.mkdirs()
        writePdf(file, lines)
        return ReportResult(file.path).also { reportResult = it }
    }

    override fun getReportsSettings(userId: Long) = ReportsSettings()

    private fun JSONArray?.objects(): List<JSONObject> =
        if (this == null) emptyList() else (0 until length()).map { getJSONObject(it) }

    private fun distanceKm(a: JSONObject, b: JSONObject): Double {
        val lat1 = Math.toRadians(a.getDouble("lat"))
        val lat2 = Math.toRadians(b.getDouble("lat"))
        val dLon = Math.toRadians(b.getDouble("lon") - a.getDouble("lon"))
        val h = sin((lat2 - lat1) / 2).pow(2) + cos(lat1) * cos(lat2) * sin(dLon / 2).pow(2)
        return 2 * 6371.0 * asin(sqrt(h))
    }

    /** A one-page A4 PDF with [lines] in Helvetica. */
    private fun writePdf(file: File, lines: List<String>) {
        val text = lines.joinToString("") {
            "(" + it.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj T*\n"
        }
        val content = "BT /F1 12 Tf 16 TL 50 790 Td\n${text}ET"
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length ${content.length} >>\nstream\n$content\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        )
        val pdf = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, obj ->
            pdf.length.also { pdf.append("${i + 1} 0 obj\n$obj\nendobj\n") }
        }
        val xref = pdf.length
        pdf.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { pdf.append(String.format(Locale.US, "%010d 00000 n \n", it)) }
        pdf.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        file.writeText(pdf.toString(), Charsets.ISO_8859_1)
    }
}
