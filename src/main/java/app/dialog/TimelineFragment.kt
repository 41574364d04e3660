/*
 * Lets the user pick a time interval and a camera for a unit, then asks its presenter to load and
 * show that interval's video timeline. The bounds are kept in fromTime and toTime as epoch
 * milliseconds, read in the server's time zone. setServerTime must run before any picker, label or
 * Apply click, because each of them dereferences serverTime. Picker clicks pass the current bound
 * and the offset-adjusted limits to the presenter, with the fragment as listener, and
 * onDateTimeSet and onCurrentTime then rewrite the bounds and labels. Apply calls loadTimeline,
 * and onTimelineLoaded or onLoadError ends the load and enables Apply again.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.common.BaseViewStateFragment
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.TimelineDomain
import com.jalberix.wialon_client.R
import databinding.TimelineBinding
import ui.DateFormatter
import ui.ViewUtils
import fenbefen.UnitModel
import java.util.Calendar
import java.util.TimeZone

class TimelineFragment : BaseViewStateFragment<TimelineView, TimelinePresenter, TimelineState>,
    TimelineView, DateTimePickerDialog.OnDateTimeSetListener,
    TimePickerDialog.OnTimeSelectedListener, StreamSelectionDialog.OnCameraSelectedListener {
    /**
     * Start bound in epoch ms; null until setServerTime fills it or resetTimeRange clears it.
     */
    private var fromTime: Long? = null
    private var toTime: Long? = null
    private var serverTime: ServerTime? = null
    /**
     * Selected channel id; null when the unit has no enabled channel.
     */
    private var cameraId: Int? = null
    private var cameraName: String? = null
    private lateinit var binding: TimelineBinding
    private var firstRun = true
    private var unit: UnitModel?
    private var dateAndTime: Calendar = Calendar.getInstance()
    /**
     * Date label saved by updateDateText and used in the title built by onTimelineLoaded.
     */
    private var intervalText = ""
    /**
     * A getter, so the component graph is read again on each access, not cached.
     */
    private val presenterFactory get() = appComponent.videoComponent.timelinePresenterFactory

    /**
     * A Bundle entry that is missing or not a UnitModel gives a null unit, because of the as?
     * cast.
     */
    constructor(args: Bundle) : this(args.getParcelable<Parcelable>(UNIT) as? UnitModel)

    constructor(unit: UnitModel?) {
        this.unit = unit
        // Writing the unit into args lets the Bundle constructor read it back when the fragment is
        // rebuilt.
        args.putParcelable(UNIT, unit)
    }

    private fun setStartDateFromPicker() {
        if (fromTime != null) {
            dateAndTime.timeInMillis = fromTime!!
            updateStartTimeOnPresenter()
        }
    }

    private fun setStartTimeFromPicker() {
        if (fromTime != null) {
            dateAndTime.timeInMillis = fromTime!!
            updateTimeOnPresenter(true)
        }
    }

    private fun setEndTimeFromPicker() {
        if (toTime != null) {
            dateAndTime.timeInMillis = toTime!!
            updateTimeOnPresenter(false)
        }
    }

    private fun updateStartTimeOnPresenter() {
        // Local raw offset minus server raw offset; e.g. local +3h and server +1h give 7,200,000
        // ms, so the limit passed is server now minus two hours.
        val offset =
            Calendar.getInstance().timeZone.rawOffset - serverTime!!.timeZone.rawOffset
        presenter.setDateTime(dateAndTime, serverTime!!.timeInMs - offset, this)
    }

    private fun updateTimeOnPresenter(isStartTime: Boolean) {
        val offset = Calendar.getInstance().timeZone.rawOffset - serverTime!!.timeZone.rawOffset
        // With a start pick, only the end limit is set, and only if an end bound exists; with an
        // end pick, both limits are set, but only when a start bound exists. Otherwise they stay
        // null.
        var startTime: Long? = null
        var endTime: Long? = null
        if (isStartTime) {
            if (toTime != null) {
                endTime = serverTime!!.timeInMs - offset
            }
        } else {
            if (fromTime != null) {
                startTime = fromTime!! - offset
                endTime = serverTime!!.timeInMs - offset
            }
        }
        presenter.setTimeRange(dateAndTime, isStartTime, startTime, endTime, this)
    }

    override fun refreshUnits(show: Boolean) {
        if (context == null) return
        if (show) {
            // A unit with no camera config or no channels counts as having no enabled channel.
            val enabledChannels = unit?.cameraConfig?.channels?.filter { channel -> channel.isEnabled } ?: listOf()
            val disabled = enabledChannels.isEmpty()
            setApplyEnabled(!disabled)
            if (view == null) return
            // Without enabled channels the progress frame stays visible with its spinner hidden,
            // and Apply is disabled.
            binding.progressFrame.visibility = if (disabled) View.VISIBLE else View.GONE
            binding.progress.visibility = if (disabled) View.GONE else View.VISIBLE
            updateSubtitle(false, binding.root)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        binding = TimelineBinding.inflate(inflater, container, false)
        binding.startDateView.setOnClickListener { this.setStartDateFromPicker() }
        binding.startTimeView.setOnClickListener { this.setStartTimeFromPicker() }
        // The start-time and from-time views open the same picker, and so do the end-time and
        // end-date views.
        binding.fromTimeView.setOnClickListener { this.setStartTimeFromPicker() }
        binding.endTimeView.setOnClickListener { this.setEndTimeFromPicker() }
        binding.endDateView.setOnClickListener { this.setEndTimeFromPicker() }
        binding.applyButton.setOnClickListener(View.OnClickListener {
            // Apply stays disabled until onTimelineLoaded or onLoadError, so repeated taps
            // start only one load.
            setApplyEnabled(false)
            setProgressVisible(true)
            presenter.loadTimeline(
                unit!!,
                fromTime!!,
                if (toTime!! <= serverTime!!.timeInMs) toTime!! else serverTime!!.timeInMs,
                cameraId!!
            )
        })
        binding.unitView.setOnClickListener {
            presenter.openCameraSelection(
                unit!!.cameraConfig!!,
                cameraId ?: 0, this
            )
        }
        setApplyEnabled(true)
        updateSubtitle(false, binding.root)
        return binding.root
    }

    override fun createPresenter(): TimelinePresenter {
        return presenterFactory.create()
    }

    override fun setProgressVisible(visible: Boolean) {
        // binding belongs to the view, so calls that arrive while no view exists are ignored.
        if (view == null) return
        if (visible) {
            ViewUtils.show(binding.progressFrame)
        } else {
            ViewUtils.hide(binding.progressFrame)
        }
    }

    override fun createViewState(): TimelineState {
        return TimelineState()
    }

    override fun onCurrentTime(timeMs: Long) {
        updateDateText(timeMs)
    }

    override fun onCameraSelected(channelNumber: Int, cameraName: String?) {
        cameraId = channelNumber
        this.cameraName = cameraName
        // force shows the picked name directly, without checking it against the enabled channels.
        if (view != null) updateSubtitle(true, view!!)
    }

    private fun updateSubtitle(force: Boolean, fragmentView: View) {
        if (force) {
            binding.unitView.setSubtitle(formatCameraName(cameraName))
            return
        }
            // Without force, the stored camera is checked: no enabled channels clear it, an id not
            // found among them falls back to the first enabled channel, and a match keeps it.
            val enabledChannels = unit?.cameraConfig?.channels?.filter { channel -> channel.isEnabled }
            if (enabledChannels.isNullOrEmpty()) {
                cameraId = null
                cameraName = null
                binding.unitView.setSubtitle("")
                return
            }
            val selected =
                enabledChannels.find { channel -> channel.id == cameraId }
            if (selected == null) {
                cameraId = enabledChannels.first().id
                cameraName = enabledChannels.first().name
                binding.unitView.setSubtitle(formatCameraName(cameraName))
                return
            }
            cameraName = formatCameraName(selected.name)
            binding.unitView.setSubtitle(cameraName)
    }

    private fun formatCameraName(cameraName: String?): String? {
        // A blank name falls back to the cam string plus the current cameraId field, e.g. the cam
        // string followed by " 3" for channel 3.
        return if (cameraName.isNullOrBlank()) {
            "${context?.getString(R.string.cam)} $cameraId"
        } else {
            cameraName
        }
    }

    /**
     * intervalText becomes part of the title passed on in onTimelineLoaded.
     */
    fun updateDateText(time: Long) {
        val timeZone: TimeZone = serverTime!!.timeZone
        val calendar: Calendar = Calendar.getInstance(timeZone)
        calendar.timeInMillis = time
        // Without an activity nothing changes; without a view, intervalText is set but the label
        // and bounds are left as they were.
        val context: Context = activity ?: return
        intervalText = DateFormatter.formatDateLabel(
            context,
            calendar.timeInMillis,
            timeZone,
            false
        )
        if (view == null) return
        binding.startDateView.text = DateFormatter.formatDateLabel(
            context,
            calendar.timeInMillis,
            timeZone
        )
        // The year and DAY_OF_YEAR are copied, so the clock time is kept. For example, 10:00 on
        // day 100 becomes 10:00 on day 120, in the picked year.
        if (fromTime != null) {
            val tempCalendar = Calendar.getInstance(timeZone)
            tempCalendar.timeInMillis = fromTime!!
            tempCalendar[Calendar.YEAR] = calendar[Calendar.YEAR]
            tempCalendar[Calendar.DAY_OF_YEAR] = calendar[Calendar.DAY_OF_YEAR]
            fromTime = tempCalendar.timeInMillis
        }
        if (toTime != null) {
            val tempCalendar = Calendar.getInstance(timeZone)
            tempCalendar.timeInMillis = toTime!!
            tempCalendar[Calendar.YEAR] = calendar[Calendar.YEAR]
            tempCalendar[Calendar.DAY_OF_YEAR] = calendar[Calendar.DAY_OF_YEAR]
            toTime = tempCalendar.timeInMillis
        }
    }

    fun updateFromTimeLabel(time: Long, keepTime: Boolean) {
        val timeZone: TimeZone = serverTime!!.timeZone
        val calendar: Calendar = Calendar.getInstance(timeZone)
        calendar.timeInMillis = time
        // keepTime false snaps to the start of the server day, e.g. 14:35 becomes 00:00:00.000
        // that day.
        if (!keepTime) {
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
        }
        // fromTime is stored even when no view exists, so the bound survives until the view is
        // made again.
        fromTime = calendar.timeInMillis
        if (view == null) return
        binding.fromTimeView.text = "  |  " + DateFormatter.formatTime(
            view!!.context,
            fromTime!!,
            timeZone
        )
    }

    fun updateToTimeLabel(time: Long, keepTime: Boolean) {
        val timeZone: TimeZone = serverTime!!.timeZone
        val calendar: Calendar = Calendar.getInstance(timeZone)
        calendar.timeInMillis = time
        // keepTime false snaps to the end of the server day, 23:59:59.999, so the whole day is
        // covered.
        if (!keepTime) {
            calendar[Calendar.HOUR_OF_DAY] = 23
            calendar[Calendar.MINUTE] = 59
            calendar[Calendar.SECOND] = 59
            calendar[Calendar.MILLISECOND] = 999
        }
        toTime = calendar.timeInMillis
        if (view == null) return
        binding.endTimeView.text = "  |  " + DateFormatter.formatTime(
            view!!.context,
            toTime!!,
            timeZone
        )
    }

    override fun resetTimeRange(keepOptions: Boolean) {
        // With both bounds null, the next setServerTime fills them again from server time as a
        // whole server day.
        fromTime = null
        toTime = null
        presenter.refresh()
    }

    fun reload() {
        presenter.reload()
    }

    override fun onRefresh() {
        presenter.refresh()
    }

    /**
     * serverTime must be set first because the label updates dereference it. Missing bounds are
     * filled and set ones shown again, so picks the user made survive refreshes and a re-made view.
     */
    override fun setServerTime(time: ServerTime) {
        serverTime = time
        dateAndTime.timeZone = time.timeZone
        // On the first call with server time 14:35, this gives 00:00:00.000 to 23:59:59.999 of
        // that server day. updateDateText also moves an existing toTime onto fromTime's day before
        // it is shown again.
        updateFromTimeLabel(fromTime ?: time.timeInMs, fromTime != null)
        updateDateText(fromTime!!)
        updateToTimeLabel(toTime ?: time.timeInMs, toTime != null)
    }

    override fun setApplyEnabled(enabled: Boolean) {
        if (view == null) return
        binding.applyButton.isEnabled = enabled
        // Half alpha marks the button as disabled.
        binding.applyButton.alpha = if (enabled) 1f else 0.5f
    }

    override fun onTimelineLoaded(timeline: TimelineDomain) {
        setProgressVisible(false)
        setApplyEnabled(true)
        // The title joins the camera name and the date label, e.g. "Cam 2, " followed by the date;
        // unit and cameraId must be non-null.
        presenter.showTimeline(timeline, unit!!.id, cameraId!!, "$cameraName, $intervalText")
    }

    override fun onDateTimeSet(isStartTime: Boolean, time: Long) {
        if (isStartTime) {
            updateFromTimeLabel(time, true)
            // A new start later than the end pushes the end to the same instant, e.g. start 15:00
            // with end 14:00 sets the end to 15:00. An end pick is not checked against the start.
            if (toTime != null && toTime!! < time) {
                updateToTimeLabel(time, true)
            }
        } else {
            updateToTimeLabel(time, true)
        }
    }

    override fun onLoadError() {
        setProgressVisible(false)
        setApplyEnabled(true)
        // With no resources, an empty message is shown.
        showError(resources?.getString(R.string.error_playback_load_interval) ?: "")
    }

    companion object {
        /**
         * Bundle key for the unit, shared by both constructors.
         */
        private const val UNIT = "unit"
    }
}
