/*
 * Keeps the chosen template and a closure for the last report request. The closure is built in
 * buildReport and run by generateReport, which can also run it again later. Server calls go to the
 * IO dispatcher from a main-thread scope, and each outcome ends in exactly one view call. After
 * destroy cancels the scope, onViewReady and generateReport start no more work.
 */
package app.dialogs

import com.jalberix.wialon.domain.entities.reports.ItemType
import app.common.ExternalIntents
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.reports.ReportResult
import core.ApiException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mvp.BasePresenter
import reporting.ReportComponent

/**
 * Builds reports through the report repository off the main thread and hands the file to
 * [intents]. The server answers null when nothing falls in the period, and error 7 when the item
 * may not be reported on.
 */
class ReportPresenter(
    private val component: ReportComponent,
    private val intents: () -> ExternalIntents
) : BasePresenter<ReportView>(), ReportPresenterContract {

    /**
     * The scope uses the main dispatcher, so each withView after withContext(IO) runs back on the
     * main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private var template: ReportTemplate? = null
    private var portrait = true
    /**
     * This is null until the first buildReport. Until then generateReport only hides the progress.
     */
    private var lastRequest: (() -> ReportResult?)? = null

    /**
     * The server time is fetched off the main thread. Only after it arrives does the view restore
     * its saved ids.
     */
    override fun onViewReady() {
        scope.launch {
            val time = withContext(Dispatchers.IO) { component.serverTime }
            withView {
                it.onServerTimeChanged(time)
                it.restoreSelectedIds()
            }
        }
    }

    override fun setTemplate(template: ReportTemplate?) {
        this.template = template
    }

    override fun updateTemplate(template: ReportTemplate, item: ItemModel?) {
        this.template = template
    }

    override fun setPortraitOrientation(portrait: Boolean) {
        this.portrait = portrait
    }

    /**
     * Example: with a GROUPS template, objectId is searched among units. If it is not found,
     * groupId is searched among groups. If neither is found, the method returns without calling
     * the view.
     */
    override fun restoreSelection(objectId: Long?, groupId: Long?, requestIfEmpty: Boolean) {
        // An object is looked up among the current template's kind of items (units by default).
        val objectType = template?.itemType?.takeIf { it != ItemType.GROUPS } ?: ItemType.UNITS
        val item = objectId?.let { id -> component.items(objectType).find { it.id == id } }
            ?: groupId?.let { id -> component.items(ItemType.GROUPS).find { it.id == id } }
            ?: return
        // The current template is kept only if it matches the item's kind. Otherwise the first
        // server template of that kind is used, and this may be null.
        val template = template?.takeIf { it.itemType == item.itemType }
            ?: component.reports.reportTemplates.firstOrNull { it.itemType == item.itemType }
        // Only the template, the item and the flag are passed; the times, server time and
        // orientation go as null.
        withView { it.applyReportSettings(template, item, null, null, null, requestIfEmpty, null) }
    }

    override fun buildReport(
        itemId: Long,
        itemResourceId: Long?,
        itemName: String,
        template: ReportTemplate,
        startTime: Long,
        endTime: Long,
        serverTime: ServerTime,
        periodType: String,
        orientation: String
    ) {
        // The arguments are captured now, so a later generateReport repeats the same request. A
        // null resource id becomes 0, and the item id is sent as text.
        lastRequest = {
            component.reports.executeReport(
                template.id, itemResourceId ?: 0L, itemId.toString(), template, startTime, endTime, null
            )
        }
        generateReport()
    }

    override fun generateReport() {
        val request = lastRequest ?: return withView { it.hideProgress() }
        scope.launch {
            // Any exception from the request, including ApiException, is caught here and handled
            // in the view callback.
            val outcome = runCatching { withContext(Dispatchers.IO) { request() } }
            withView { view ->
                val error = outcome.exceptionOrNull()
                // The order of these branches matters. Access denied is checked before other
                // errors, and a null result counts as no data only when there was no error.
                when {
                    error is ApiException && error.code == ACCESS_DENIED -> view.showAccessDenied()
                    // Other errors only hide the progress and print the stack trace; the view
                    // shows no message.
                    error != null -> view.hideProgress().also { error.printStackTrace() }
                    // The else branch below can use !! because the null result is matched here
                    // first.
                    outcome.getOrNull() == null -> view.showNoData()
                    else -> view.onReportReady(outcome.getOrNull()!!.filePath)
                }
            }
        }
    }

    override fun openReport(filePath: String) {
        // intents is invoked on every call, so each share goes through whatever ExternalIntents it
        // returns at that moment.
        intents().shareFile(filePath)
    }

    override fun destroy() {
        scope.cancel()
    }

    companion object {
        /**
         * The ApiException code compared in generateReport.
         */
        private const val ACCESS_DENIED = 7
    }
}
