/*
 * Drives a report screen on which the user picks a template, an item, a time range and a page
 * orientation, then asks the presenter to build the report. The dialog callbacks, the "more" menu
 * and the presenter's view calls all write the same selection fields. Those fields are mirrored
 * into the on-screen labels and the view model. All times are held in milliseconds and shown in
 * the server's time zone, so serverTime must be set before either range end is set. Any object or
 * group ids that arrive as fragment arguments or pending results sit in selectedIds until the
 * presenter is asked to restore that selection, and then they are cleared.
 */
package app.dialogs

import com.jalberix.wialon.domain.entities.reports.ItemType
import callbacks.ResultCallback
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import app.common.BaseViewStateFragment
import app.common.ExternalIntents
import reporting.ReportComponent
import app.dialogs.OrientationDialog.Companion.Orientation
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon_client.R
import dialogs.PopupMenus
import databinding.ReportBinding
import root.RootController
import ui.DateFormatter
import ui.ViewUtils
import navigation.ControllerRequestFactory
import java.util.Calendar

class ReportFragment(private val initialArgs: Any? = null) :
    BaseViewStateFragment<ReportView, ReportPresenterContract, ReportViewModel>(),
    ReportView,
    RootController.PendingResultHandler,
    TemplateDialog.Listener,
    ItemDialog.Listener,
    OrientationDialog.Listener,
    DateTimeDialog.Listener {

    /**
     * Shared scratch calendar used both to seed the date-time dialog and to work out the menu's
     * week and month ranges. onServerTimeChanged and the menu switch it to the server zone.
     */
    private val dateAndTime: Calendar = Calendar.getInstance()

    /**
     * Pending selection ids, where index 0 is read as an object id and index 1 as a group id. They
     * come from deliverResult or initialArgs and are set back to null once handed to the
     * presenter.
     */
    private var selectedIds: List<*>? = null

    private var template: ReportTemplate? = null

    private var selectedItem: ItemModel? = null

    private var templateItemType: ItemType? = null

    private var endTime: Long? = null

    private var startTime: Long? = null

    private var serverTime: ServerTime? = null

    /**
     * Label of the last menu preset, sent with the build request. It is reset by the date picker
     * and after each build, so a range edited by hand carries an empty label.
     */
    private var periodType = ""

    private var orientation: Orientation = Orientation.PORTRAIT

    private lateinit var binding: ReportBinding

    private val viewModel: ReportViewModel? get() = getViewState()

    /**
     * ExternalIntents is built inside a lambda, so activity is only dereferenced when the
     * presenter invokes it.
     */
    override fun createPresenter(): ReportPresenterContract = ReportPresenter(getReportComponent()) { ExternalIntents(activity!!) }

    private fun setDisableFrameVisible(visible: Boolean) {
        ViewUtils.setVisible(visible, binding.disableFrame)
    }

    private fun showDatePicker(isStart: Boolean) {
        periodType = ""
        // Picker bounds are shifted by the difference between the device and server time zones
        val timeZoneOffset = Calendar.getInstance().timeZone.rawOffset - serverTime!!.timeZone.rawOffset

        var min: Long? = null
        var max: Long? = null

        // For the start picker, bounds are set only when an end exists, and then there is just an
        // upper limit. The end picker is always capped at server now and is floored at the current
        // start when there is one.
        if (isStart) {
            if (endTime != null) {
                min = null
                max = serverTime!!.timeInMs - timeZoneOffset
            }
        } else {
            if (startTime != null) {
                min = startTime!! - timeZoneOffset
            }
            max = serverTime!!.timeInMs - timeZoneOffset
        }

        val dialogController = DateTimeDialog(this.dateAndTime, isStart, min, max, this@ReportFragment)
        controllerLauncher.launch(ControllerRequestFactory.create(dialogController).onFailure(ResultCallback(false)).onSuccess(ResultCallback(true)))
    }

    private fun openStartDatePicker() {
        val start = startTime
        // The picker opens only once a start exists. The calendar is seeded with it so the dialog
        // shows the current value.
        if (start != null) {
            dateAndTime.timeInMillis = start
            showDatePicker(true)
        }
    }

    private fun openEndDatePicker() {
        val end = endTime
        if (end != null) {
            dateAndTime.timeInMillis = end
            showDatePicker(false)
        }
    }

    private fun onStartTimeClick(view: View) {
        openStartDatePicker()
    }

    private fun onStartDateClick(view: View) {
        openStartDatePicker()
    }

    private fun onEndTimeClick(view: View) {
        openEndDatePicker()
    }

    private fun onEndDateClick(view: View) {
        openEndDatePicker()
    }

    private fun onTemplateClick(view: View) {
        openTemplateDialog()
    }

    private fun onItemClick(view: View) {
        openItemDialog()
    }

    private fun onOrientationClick(view: View) {
        openOrientationDialog()
    }

    private fun openOrientationDialog() {
        val dialogController = OrientationDialog(this.orientation, this@ReportFragment)
        this.controllerLauncher.launch(ControllerRequestFactory.create(dialogController).onFailure(ResultCallback(false)).onSuccess(ResultCallback(true)))
    }

    private fun onBuildReportClick(view: View) {
        // While the "no data" notice is showing, a click only dismisses it and restores the button
        // label, and a second click is needed to build. The build itself needs both an item and a
        // template.
        if (binding.noData.visibility == View.VISIBLE) {
            ViewUtils.hide(binding.noData)
            binding.buildReportButton.text = resources!!.getString(R.string.build_report)
            setBuildButtonEnabled(hasSelection())
            return
        }
        if (!hasSelection()) return

        setProgressVisible(true)

        // The force unwraps assume startTime, endTime and serverTime were already filled in, which
        // onServerTimeChanged or applyReportSettings do.
        presenter.buildReport(
            selectedItem!!.id,
            selectedItem!!.resourceId,
            selectedItem!!.name,
            template!!,
            startTime!!,
            endTime!!,
            serverTime!!,
            periodType,
            orientation.label
        )

        periodType = ""
    }

    private fun hasSelection(): Boolean {
        return selectedItem != null && template != null
    }

    private fun setBuildButtonEnabled(enabled: Boolean) {
        // Binding fields belong to the current view, so nothing is touched once the view is gone.
        if (view == null) return
        binding.buildReportButton.isEnabled = enabled
        binding.buildReportButton.alpha = if (enabled) 1.0f else 0.5f
    }

    private fun onMoreClick(view: View) {
        showMoreMenu()
    }

    private fun showMoreMenu() {
        PopupMenus.showPopup(binding.moreButton) { item ->
            onMoreMenuItemClick(item)
        }
    }

    /**
     * Every branch ends in non-exact setters, so each preset covers whole server-zone days. The
     * menu click is always reported as handled.
     */
    private fun onMoreMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.yesterday -> {
                serverTime?.let {
                    // Start and end are given the same instant because
                    // the non-exact setters widen it to 00:00:00.000 through 23:59:59.999 of that
                    // day in the server zone.
                    setStartTime(it.timeInMs - DateUtils.DAY_IN_MILLIS, false)
                    setEndTime(it.timeInMs - DateUtils.DAY_IN_MILLIS, false)
                }
                periodType = "yesterday"
            }
            R.id.today -> {
                serverTime?.let {
                    setStartTime(it.timeInMs, false)
                    setEndTime(it.timeInMs, false)
                }
                periodType = "today"
            }
            R.id.week -> {
                // Previous week, Monday to Sunday
                dateAndTime.timeZone = serverTime!!.timeZone
                dateAndTime.timeInMillis = serverTime!!.timeInMs
                // Setting DAY_OF_WEEK moves the date within the current week, as the calendar's
                // first day of week defines it, so the week is made to start on Monday whatever
                // the locale. From a Wednesday or a Sunday, this goes to that week's Monday, then
                // back one day to the previous Sunday for the end, then six more days back to the
                // Monday for the start.
                dateAndTime.firstDayOfWeek = Calendar.MONDAY
                dateAndTime.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
                dateAndTime.add(Calendar.DAY_OF_WEEK, -1)
                setEndTime(dateAndTime.timeInMillis, false)
                dateAndTime.add(Calendar.DAY_OF_WEEK, -6)
                setStartTime(dateAndTime.timeInMillis, false)
                periodType = "week"
            }
            R.id.month -> {
                // Whole previous month
                dateAndTime.timeZone = serverTime!!.timeZone
                dateAndTime.timeInMillis = serverTime!!.timeInMs
                dateAndTime.add(Calendar.MONTH, -1)
                dateAndTime.set(Calendar.DAY_OF_MONTH, 1)
                setStartTime(dateAndTime.timeInMillis, false)
                dateAndTime.set(
                    Calendar.DAY_OF_MONTH,
                    dateAndTime.getActualMaximum(Calendar.DAY_OF_MONTH)
                )
                setEndTime(dateAndTime.timeInMillis, false)
                periodType = "month"
            }
        }
        return true
    }

    private fun openTemplateDialog() {
        // Template and item dialogs go through the parent fragment's launcher, so without a parent
        // nothing opens. The date and orientation dialogs use this fragment's own launcher.
        val request = parentFragment?.controllerLauncher
        val dialogController = TemplateDialog(template, selectedItem, this)
        request?.launch(ControllerRequestFactory.create(dialogController).onFailure(ResultCallback(false)).onSuccess(ResultCallback(true)))
    }

    private fun openItemDialog() {
        val request = parentFragment?.controllerLauncher
        val dialogController = ItemDialog(selectedItem, template, this)
        request?.launch(ControllerRequestFactory.create(dialogController).onFailure(ResultCallback(false)).onSuccess(ResultCallback(true)))
    }

    override fun onTemplateChanged(currentTemplate: ReportTemplate) {
        if (view == null) return
        val oldTemplate = template
        template = currentTemplate
        binding.templateName.text = currentTemplate.name
        viewModel?.setTemplate(currentTemplate)
        // The item is cleared only when both the id and the item type differ from the previous
        // template. When there was no previous template, both sides compare against null.
        val templateChanged = oldTemplate?.id != currentTemplate.id && oldTemplate?.itemType != currentTemplate.itemType
        if (templateChanged) {
            templateItemType = currentTemplate.itemType
            binding.itemName.text = resources?.getString(R.string.not_selected)
            showItemTypeLabel(templateItemType)
            selectedItem = null
        }
        setDisableFrameVisible(false)
        setBuildButtonEnabled(hasSelection())
        // The presenter is told about the new template together with whatever item survived the
        // check above, which may be null.
        presenter.updateTemplate(currentTemplate, selectedItem)
    }

    override fun onTemplateSelected(template: ReportTemplate) {
        // The presenter records the template first, then the screen state and the item check are
        // updated through onTemplateChanged.
        presenter.setTemplate(template)
        onTemplateChanged(template)
    }

    override fun showAccessDenied() {
        setProgressVisible(false)
        showMessage(resources!!.getString(R.string.access_denied))
    }

    override fun showNoData() {
        if (view == null) return
        setProgressVisible(false)
        ViewUtils.show(binding.noData)
        binding.buildReportButton.text = resources!!.getString(R.string.build_report_again)
        setBuildButtonEnabled(true)
    }

    override fun showItemType(itemType: ItemType) {
        if (view == null) return
        binding.itemName.text = resources?.getString(R.string.not_selected)
        // Only the four listed item types have labels. Any other value throws rather than leaving
        // the title unchanged.
        val label = when (itemType) {
            ItemType.UNITS -> resources?.getString(R.string.reports_object)
            ItemType.GROUPS -> resources?.getString(R.string.group)
            ItemType.GEOFENCES -> resources?.getString(R.string.geofences)
            ItemType.GEOFENCES_GROUPS -> resources?.getString(R.string.geofences_groups)
            else -> throw IllegalArgumentException("Invalid ItemType = $itemType")
        }
        binding.itemTypeTitle.text = label
    }

    private fun showItemTypeLabel(itemType: ItemType?) {
        if (view == null) return
        // Same type-to-title mapping as showItemType, plus an icon per family. Units and groups
        // share one drawable, and geofences and their groups share another. A null type falls into
        // the throwing branch.
        when (itemType) {
            ItemType.UNITS -> {
                binding.itemTypeTitle.text = resources?.getString(R.string.reports_object)
                binding.itemTypeIcon.setImageDrawable(resources!!.getDrawable(R.drawable.ic_units, null))
            }
            ItemType.GROUPS -> {
                binding.itemTypeTitle.text = resources?.getString(R.string.group)
                binding.itemTypeIcon.setImageDrawable(resources!!.getDrawable(R.drawable.ic_units, null))
            }
            ItemType.GEOFENCES -> {
                binding.itemTypeTitle.text = resources?.getString(R.string.geofences)
                binding.itemTypeIcon.setImageDrawable(resources!!.getDrawable(R.drawable.ic_geo_menu, null))
            }
            ItemType.GEOFENCES_GROUPS -> {
                binding.itemTypeTitle.text = resources?.getString(R.string.geofences_groups)
                binding.itemTypeIcon.setImageDrawable(resources!!.getDrawable(R.drawable.ic_geo_menu, null))
            }
            else -> throw IllegalArgumentException("Invalid ItemType = $itemType")
        }
    }

    override fun applyReportSettings(
        template: ReportTemplate?,
        item: ItemModel?,
        startTime: Long?,
        endTime: Long?,
        serverTime: ServerTime?,
        requestIfEmpty: Boolean,
        orientation: Orientation?
    ) {
        // Only non-null arguments replace the current state, so partial settings keep earlier
        // values.
        if (view == null) return

        if (template != null) {
            this@ReportFragment.template = template
            templateItemType = template.itemType
            binding.templateName.text = template.name
            setDisableFrameVisible(false)
        }
        if (item != null) {
            selectedItem = item
            binding.itemName.text = item.name
            showItemTypeLabel(item.itemType)
        }
        // serverTime is applied before the start and end times because both setters read its zone
        // and unwrap it.
        if (serverTime != null) {
            this@ReportFragment.serverTime = serverTime
        }
        if (orientation != null) {
            this.orientation = orientation
            binding.orientationValue.setText(
                if (orientation == Orientation.LANDSCAPE) R.string.reports_orientation_landscape
                else R.string.reports_orientation_portrait
            )
        }
        if (startTime != null) {
            // Times that are restored are applied exactly, with no snapping to day bounds.
            setStartTime(startTime, true)
        }
        if (endTime != null) {
            setEndTime(endTime, true)
        }

        setBuildButtonEnabled(hasSelection())
        presenter.setTemplate(template)

        // An automatic report request is made only when no object or group ids are waiting to be
        // restored.
        if (requestIfEmpty) {
            if (selectedIds == null || selectedIds!!.isEmpty()) {
                requestReport()
            }
        }
    }

    fun requestReport() {
        setProgressVisible(true)
        presenter.generateReport()
    }

    override fun getReportComponent(): ReportComponent {
        return appComponent.reportComponent
    }

    override fun createViewState(): ReportViewModel {
        return ReportViewModel()
    }

    override fun clearSelection() {
        if (view == null) return
        // Clearing resets the presenter, the fields, the view model and the labels together, and
        // covers the form with the disable frame until a template is chosen again.
        presenter.setTemplate(null)
        selectedItem = null
        template = null
        setDisableFrameVisible(true)
        setBuildButtonEnabled(hasSelection())
        viewModel?.setItem(null)
        viewModel?.setTemplate(null)
        binding.templateName.text = resources?.getString(R.string.not_selected)
        binding.itemName.text = resources?.getString(R.string.not_selected)
    }

    override fun onReportReady(filePath: String) {
        // The progress indicator is hidden after the presenter has been asked to open the file,
        // which also re-enables the build button.
        presenter.openReport(filePath)
        setProgressVisible(false)
    }

    override fun onViewStateInstanceRestored(retained: Boolean) {
        super.onViewStateInstanceRestored(retained)
        var objectId: Long? = null
        var groupId: Long? = null
        val ids = selectedIds
        // The ids are used only when at least one of the two entries is non-null. The third
        // argument tells the presenter whether any pending result was delivered at all.
        if (ids != null && !(ids[0] == null && ids[1] == null)) {
            objectId = ids[0] as Long?
            groupId = ids[1] as Long?
        }
        presenter.restoreSelection(objectId, groupId, selectedIds == null)
        selectedIds = null
    }

    override fun onDateTimeSelected(isStart: Boolean, time: Long) {
        if (isStart) {
            setStartTime(time, true)
            // If the new start falls after the current end, the end is moved to the same instant
            // so the range never inverts. Picking an end does not adjust the start, because its
            // picker is already floored at the start.
            if (endTime != null && endTime!! < time) {
                setEndTime(time, true)
            }
        } else {
            setEndTime(time, true)
        }
    }

    override fun onItemChosen(itemModel: ItemModel) {
        onItemSelected(itemModel)
    }

    override fun onOrientationSelected(currentType: Orientation) {
        if (view == null) return
        binding.orientationValue.setText(
            if (currentType == Orientation.LANDSCAPE) R.string.reports_orientation_landscape
            else R.string.reports_orientation_portrait
        )
        orientation = currentType
        viewModel?.setOrientation(currentType)
        presenter.setPortraitOrientation(currentType == Orientation.PORTRAIT)
    }

    override fun onOrientationValue(reportOrientationValue: String) {
        if (view == null) return
        // Any string other than the landscape label maps to portrait. The presenter is not called
        // back here, unlike onOrientationSelected.
        val newOrientation = if (reportOrientationValue == Orientation.LANDSCAPE.label)
            Orientation.LANDSCAPE else Orientation.PORTRAIT
        binding.orientationValue.setText(
            if (newOrientation == Orientation.LANDSCAPE) R.string.reports_orientation_landscape
            else R.string.reports_orientation_portrait
        )
        orientation = newOrientation
        viewModel?.setOrientation(newOrientation)
    }

    override fun deliverResult(result: Any?) {
        // Kept until the view state is restored, where it is read and then cleared.
        selectedIds = result as List<*>?
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        // The binding is recreated with each view. Every method that touches it either checks view
        // or runs while the view exists.
        binding = ReportBinding.inflate(inflater, container, false)
        binding.moreButton.setOnClickListener { onMoreClick(it) }
        binding.templateContainer.setOnClickListener { onTemplateClick(it) }
        binding.orientationContainer.setOnClickListener { onOrientationClick(it) }
        binding.itemContainer.setOnClickListener { onItemClick(it) }
        binding.startDate.setOnClickListener { onStartDateClick(it) }
        binding.startTime.setOnClickListener { onStartTimeClick(it) }
        binding.endTime.setOnClickListener { onEndTimeClick(it) }
        binding.endDate.setOnClickListener { onEndDateClick(it) }
        binding.buildReportButton.setOnClickListener { onBuildReportClick(it) }
        return binding.root
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        presenter.onViewReady()
    }

    override fun onItemSelected(currentItem: ItemModel) {
        if (view == null) return
        selectedItem = currentItem
        binding.itemName.text = currentItem.name
        viewModel?.setItem(currentItem)
        setBuildButtonEnabled(hasSelection())
    }

    override fun onServerTimeChanged(time: ServerTime) {
        // The calendar takes the server zone so that later picker and menu arithmetic happens in
        // server-local days.
        serverTime = time
        dateAndTime.timeZone = time.timeZone
        viewModel?.setServerTime(time)
        // Defaults fill in only missing ends, so the first server time yields today's full day and
        // later updates keep the user's range.
        if (startTime == null) {
            setStartTime(time.timeInMs, false)
        }
        if (endTime == null) {
            setEndTime(time.timeInMs, false)
        }
    }

    /**
     * With exact false the instant is moved to 00:00:00.000 of its server-zone day. For example,
     * 14:37 on 5 May becomes midnight on 5 May. Needs serverTime set and a live view for the
     * formatting context.
     */
    fun setStartTime(time: Long, exact: Boolean) {
        val calendar = Calendar.getInstance(serverTime!!.timeZone)
        calendar.timeInMillis = time
        if (!exact) {
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
        }
        startTime = calendar.timeInMillis
        val context = view?.context!!
        val startMillis = startTime!!
        binding.startDate.text = DateFormatter.formatDateTime(context, startMillis, serverTime!!.timeZone)
        binding.startTime.text = " | " + DateFormatter.formatTime(context, startMillis, serverTime!!.timeZone)
        viewModel?.setStartTime(startTime!!)
    }

    /**
     * Mirror of setStartTime. When not exact, the instant moves to 23:59:59.999 of the same
     * server-zone day, so a start and end built from one instant together span that whole day.
     */
    fun setEndTime(time: Long, exact: Boolean) {
        val calendar = Calendar.getInstance(serverTime!!.timeZone)
        calendar.timeInMillis = time
        if (!exact) {
            calendar[Calendar.HOUR_OF_DAY] = 23
            calendar[Calendar.MINUTE] = 59
            calendar[Calendar.SECOND] = 59
            calendar[Calendar.MILLISECOND] = 999
        }
        endTime = calendar.timeInMillis
        val context = view?.context!!
        val endMillis = endTime!!
        binding.endDate.text = DateFormatter.formatDateTime(context, endMillis, serverTime!!.timeZone)
        binding.endTime.text = " | " + DateFormatter.formatTime(context, endMillis, serverTime!!.timeZone)
        viewModel?.setEndTime(endTime!!)
    }

    /**
     * Showing progress disables the build button. Hiding it re-enables the button whether or not a
     * template and item are selected.
     */
    fun setProgressVisible(visible: Boolean) {
        ViewUtils.setVisible(visible, binding.reportProgressBar)
        setBuildButtonEnabled(!visible)
        if (visible) {
            viewModel?.showLoading()
        } else {
            viewModel?.hideLoading()
        }
    }

    override fun showProgress() { setProgressVisible(true) }
    override fun hideProgress() { setProgressVisible(false) }

    override fun restoreSelectedIds() {
        // initialArgs is read as the same two-element object/group id list that deliverResult
        // supplies.
        selectedIds = initialArgs as List<*>?

        var objectId: Long? = null
        var groupId: Long? = null

        if (selectedIds != null && !(selectedIds!![0] == null && selectedIds!![1] == null)) {
            objectId = selectedIds!![0] as Long?
            groupId = selectedIds!![1] as Long?
        } else {
            // Without ids, the current item is sent instead: an item with no itemIds counts as an
            // object, and one with itemIds counts as a group.
            if (selectedItem?.itemIds == null && selectedItem != null) {
                objectId = selectedItem!!.id
            }
            if (selectedItem?.itemIds != null && selectedItem != null) {
                groupId = selectedItem!!.id
            }
        }

        presenter.restoreSelection(objectId, groupId)
        selectedIds = null
    }
}
