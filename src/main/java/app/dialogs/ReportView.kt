/*
 * Declares the two sides of the report screen. ReportView is what the presenter and the saved view
 * state call, and ReportPresenterContract is what the screen calls on its presenter. Calls to
 * restoreSelection that leave out requestIfEmpty pass false.
 */
package app.dialogs

import com.jalberix.wialon.domain.entities.reports.ItemType
import app.dialogs.OrientationDialog.Companion.Orientation
import com.jalberix.wialon.domain.entities.ServerTime
import mvp.BaseView
import mvp.Presenter
import reporting.ReportComponent

interface ReportView : BaseView {
    fun getReportComponent(): ReportComponent
    fun onServerTimeChanged(time: ServerTime)
    fun restoreSelectedIds()
    /**
     * A null argument means nothing is chosen or saved for that value. ReportViewModel passes its
     * saved values with requestIfEmpty false, while ReportPresenter.restoreSelection passes only
     * the template, the item and its flag.
     */
    fun applyReportSettings(
        template: ReportTemplate?,
        item: ItemModel?,
        startTime: Long?,
        endTime: Long?,
        serverTime: ServerTime?,
        requestIfEmpty: Boolean,
        orientation: Orientation?
    )
    fun onTemplateChanged(currentTemplate: ReportTemplate)
    fun onItemSelected(currentItem: ItemModel)
    fun showItemType(itemType: ItemType)
    fun clearSelection()
    fun onOrientationValue(reportOrientationValue: String)
    fun onReportReady(filePath: String)
    fun showNoData()
    fun showAccessDenied()
    /**
     * ReportViewModel calls this when it rebinds while loading.
     */
    fun showProgress()
    fun hideProgress()
}

interface ReportPresenterContract : Presenter<ReportView> {
    fun onViewReady()
    fun setTemplate(template: ReportTemplate?)
    fun updateTemplate(template: ReportTemplate, item: ItemModel?)
    fun setPortraitOrientation(portrait: Boolean)
    /** Selects the unit [objectId] or the group [groupId] (null both: nothing to select). */
    fun restoreSelection(objectId: Long?, groupId: Long?, requestIfEmpty: Boolean = false)
    fun buildReport(
        itemId: Long,
        itemResourceId: Long?,
        itemName: String,
        template: ReportTemplate,
        startTime: Long,
        endTime: Long,
        serverTime: ServerTime,
        periodType: String,
        orientation: String
    )
    /** Builds the last requested report again. */
    fun generateReport()
    fun openReport(filePath: String)
}
