/*
 * Holds the report screen's choices, which the screen sets one at a time. saveState writes them
 * into a Bundle, restoreState reads them back, and bindView replays them onto a re-created view.
 * Each value is written only when present, so restore can tell a missing value from a saved one.
 */
package app.dialogs

import com.jalberix.wialon.domain.entities.reports.ItemType
import android.os.Bundle
import app.dialogs.OrientationDialog.Companion.Orientation
import com.jalberix.wialon.domain.entities.ServerTime
import state.BaseViewState
import java.util.TimeZone

/** What the report screen has chosen, kept across view and instance re-creation. */
class ReportViewModel : BaseViewState<ReportView> {

    private var template: ReportTemplate? = null
    private var item: ItemModel? = null
    private var startTime: Long? = null
    private var endTime: Long? = null
    private var serverTime: ServerTime? = null
    private var orientation: Orientation? = null
    /**
     * The loading flag is never written to the Bundle. Progress comes back only when this same
     * instance rebinds a view.
     */
    private var loading = false

    fun setTemplate(template: ReportTemplate?) { this.template = template }
    fun setItem(item: ItemModel?) { this.item = item }
    fun setStartTime(time: Long) { startTime = time }
    fun setEndTime(time: Long) { endTime = time }
    fun setServerTime(time: ServerTime) { serverTime = time }
    fun setOrientation(orientation: Orientation) { this.orientation = orientation }
    fun showLoading() { loading = true }
    fun hideLoading() { loading = false }

    override fun saveState(out: Bundle) {
        // The template is stored as its name, kind and id, and restoreState rebuilds it only when
        // the name is present.
        template?.let {
            out.putString(TEMPLATE_NAME, it.name)
            out.putString(TEMPLATE_TYPE, it.itemType.name)
            out.putLong(TEMPLATE_ID, it.id)
        }
        out.putParcelable(ITEM, item)
        startTime?.let { out.putLong(START, it) }
        endTime?.let { out.putLong(END, it) }
        // The time and the zone id are saved as separate values. restoreState rebuilds ServerTime
        // only when the zone key is present.
        serverTime?.let {
            out.putLong(SERVER_TIME, it.timeInMs)
            out.putString(SERVER_ZONE, it.timeZone.id)
        }
        // A null orientation stores a null string, which restoreState skips.
        out.putString(ORIENTATION, orientation?.name)
    }

    /**
     * Bundle.getParcelable(String) is deprecated.
     */
    @Suppress("DEPRECATION")
    override fun restoreState(state: Bundle?): BaseViewState<ReportView> {
        if (state == null) return this
        template = state.getString(TEMPLATE_NAME)?.let {
            ReportTemplate(it, ItemType.valueOf(state.getString(TEMPLATE_TYPE)!!), state.getLong(TEMPLATE_ID))
        }
        item = state.getParcelable(ITEM)
        // containsKey separates a missing key from a saved value. For example, a saved 0 comes
        // back as 0, while a missing START gives null.
        startTime = state.getLong(START, -1L).takeIf { state.containsKey(START) }
        endTime = state.getLong(END, -1L).takeIf { state.containsKey(END) }
        serverTime = state.getString(SERVER_ZONE)?.let { ServerTime(state.getLong(SERVER_TIME), TimeZone.getTimeZone(it)) }
        orientation = state.getString(ORIENTATION)?.let { Orientation.valueOf(it) }
        return this
    }

    /** A new screen starts empty; a re-created one gets back what was chosen. */
    override fun bindView(view: ReportView, firstRun: Boolean) {
        // On the first run the view keeps its defaults and nothing is replayed.
        if (firstRun) return
        // Passing requestIfEmpty as false means replaying saved choices does not ask for a new
        // report.
        view.applyReportSettings(template, item, startTime, endTime, serverTime, false, orientation)
        if (loading) view.showProgress()
    }

    companion object {
        private const val TEMPLATE_NAME = "report.template_name"
        private const val TEMPLATE_TYPE = "report.template_type"
        private const val TEMPLATE_ID = "report.template_id"
        private const val ITEM = "report.item"
        private const val START = "report.start"
        private const val END = "report.end"
        private const val SERVER_TIME = "report.server_time"
        private const val SERVER_ZONE = "report.server_zone"
        private const val ORIENTATION = "report.orientation"
    }
}
