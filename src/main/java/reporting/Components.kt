package reporting

import com.jalberix.wialon.domain.entities.reports.ItemType
import app.dialogs.ItemModel
import app.repository.ReportRepository
import com.jalberix.wialon.domain.entities.ServerTime
import modules.NetworkModule

// Feature components of the app graph (app.component.AppComponent).
class DownloadComponent

/** The report screen's parts: the server's reports, its clock and the items it reports on. */
class ReportComponent(private val network: NetworkModule) {
    val reports: ReportRepository get() = network.reports
    val serverTime: ServerTime get() = network.reports.serverTime
    fun items(type: ItemType): List<ItemModel> = network.reports.items(type)
}
