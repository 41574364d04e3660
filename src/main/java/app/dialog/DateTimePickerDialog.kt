/*
 * Lets the user pick one end of a time interval, on either a clock-style time picker or a
 * calendar, and returns the result as epoch milliseconds to the controller given as listener. The
 * time and date callbacks edit the chosen Calendar in place, and the time callback holds it to the
 * optional lower bound. Both bounds also limit which days the calendar offers. Confirming passes
 * isFrom and the millisecond value to the target controller and pops the dialog, while cancel and
 * close only pop it. The state is also kept in the args Bundle so that the Bundle constructor can
 * rebuild the same dialog.
 */
package app.dialog

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.TimePicker
import com.jalberix.wialon_client.R
import databinding.DialogDateTimePickerBinding
import java.util.Calendar
import ui.ViewUtils
import controller.BaseDialogFragment

/**
 * T must be both a BaseDialogFragment and an OnDateTimeSetListener, so the target controller can later be
 * cast back to the listener.
 */
class DateTimePickerDialog<T> : BaseDialogFragment where T : BaseDialogFragment, T : DateTimePickerDialog.OnDateTimeSetListener {

    /**
     * True when picking the start of the interval; it picks the title text and whether seconds are
     * set to 0 or 59.
     */
    private var isFrom: Boolean = false
    /**
     * Both pickers change this Calendar in place, and its own time zone, not the device's, decides
     * which day and hour its fields mean.
     */
    private var dateTime: Calendar
    /**
     * Optional bounds in epoch milliseconds; null means no limit.
     */
    private var minTime: Long? = null
    private var maxTime: Long? = null
    /**
     * Starts false, so the time picker is shown first.
     */
    private var isDateMode: Boolean = false
    private lateinit var binding: DialogDateTimePickerBinding

    /**
     * Each value is also written to the args Bundle under the keys the Bundle constructor reads. A
     * missing bound is left out rather than stored.
     */
    constructor(dateTime: Calendar, isFrom: Boolean, minTime: Long?, maxTime: Long?, listener: T) : super() {
        this.isFrom = isFrom
        this.dateTime = dateTime
        this.minTime = minTime
        this.maxTime = maxTime

        args.apply {
            putSerializable(".date_time", dateTime)
            putBoolean(".is_from", isFrom)
            minTime?.let { putLong(".min_time", it) }
            maxTime?.let { putLong(".max_time", it) }
        }
        targetController = listener
    }

    constructor(args: Bundle) : super(args) {
        isFrom = true
        this.dateTime = args.getSerializable(".date_time") as Calendar
        this.isFrom = args.getBoolean(".is_from")
        // -1 marks a missing bound
        this.minTime = args.getLong(".min_time", -1L).takeIf { it != -1L }
        this.maxTime = args.getLong(".max_time", -1L).takeIf { it != -1L }
    }

    private fun onConfirmClick(view: View) {
        (targetController as? OnDateTimeSetListener)?.onDateTimeSet(isFrom, dateTime.timeInMillis)
        router.popController(this)
    }

    private fun onCancelClick(view: View) {
        router.popController(this)
    }

    private fun onCloseClick(view: View) {
        router.popController(this)
    }

    private fun onTimeChanged(view: TimePicker, hour: Int, minute: Int) {
        var changeTime = true

        if (minTime != null) {
            val minDateTime = Calendar.getInstance().apply {
                timeInMillis = minTime!!
            }

            val minHour = minDateTime[Calendar.HOUR_OF_DAY]
            val minMinute = minDateTime[Calendar.MINUTE]

            // On the day of the lower bound, the picker is reset to the bound instead of going earlier
            if (minDateTime[Calendar.YEAR] == dateTime[Calendar.YEAR] &&
                minDateTime[Calendar.DAY_OF_YEAR] == dateTime[Calendar.DAY_OF_YEAR]) {
                // Only the hour is compared: with a lower bound of 10:30 on that day, picking 9:45
                // puts the picker back to 10:30 and leaves dateTime unchanged.
                if (hour < minHour) {
                    binding.timePicker.hour = minHour
                    binding.timePicker.minute = minMinute
                    changeTime = false
                }
            }
        }

        if (changeTime) {
            dateTime[Calendar.HOUR_OF_DAY] = hour
            dateTime[Calendar.MINUTE] = minute
            // A start gets second 0 and an end gets second 59, so an end picked as 14:05 becomes
            // 14:05:59 and covers the whole minute.
            dateTime[Calendar.SECOND] = if (isFrom) 0 else 59
        }
    }

    private fun onDateChanged(view: CalendarView, year: Int, month: Int, dayOfMonth: Int) {
        // CalendarView months are zero-based like Calendar.MONTH, so they are copied as they are;
        // the hour, minute and second set earlier are kept.
        dateTime[Calendar.YEAR] = year
        dateTime[Calendar.MONTH] = month
        dateTime[Calendar.DAY_OF_MONTH] = dayOfMonth
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = DialogDateTimePickerBinding.inflate(inflater, container, false)
        // The switch turns from the time picker to the date picker and back.
        binding.switchButton.setOnClickListener {
            isDateMode = !isDateMode
            it.isSelected = isDateMode
            ViewUtils.setVisible(!isDateMode, binding.timePicker)
            ViewUtils.setVisible(isDateMode, binding.datePicker)
        }
        binding.confirmButton.setOnClickListener(this::onConfirmClick)
        binding.cancelButton.setOnClickListener(this::onCancelClick)
        binding.closeButton.setOnClickListener(this::onCloseClick)
        // These limit which days the calendar lets the user select; the time picker is checked
        // only against minTime, in onTimeChanged.
        maxTime?.let { binding.datePicker.maxDate = it }
        minTime?.let { binding.datePicker.minDate = it }
        binding.titleText.text = resources!!.getString(
            if (isFrom) R.string.start_of_interval else R.string.end_of_interval
        )
        binding.timePicker.hour = dateTime[Calendar.HOUR_OF_DAY]
        binding.timePicker.minute = dateTime[Calendar.MINUTE]
        // Follows the device's 12 or 24 hour setting.
        binding.timePicker.setIs24HourView(DateFormat.is24HourFormat(binding.root.context))
        binding.timePicker.setOnTimeChangedListener(this::onTimeChanged)

        // The calendar shows dates in the device time zone, so shift by the zone difference
        val offsetFromPhone = Calendar.getInstance().timeZone.rawOffset
        val offsetOfDateTime = dateTime.timeZone.rawOffset
        // rawOffset leaves out daylight saving. For example, a device at +3h and a dateTime in UTC
        // give an offset of 10,800,000 ms, so the calendar is set that much earlier.
        val offset = offsetFromPhone - offsetOfDateTime

        binding.datePicker.date = dateTime.timeInMillis - offset
        binding.datePicker.setOnDateChangeListener(this::onDateChanged)

        // Applies the current mode whenever the view is created again, since isDateMode outlives
        // the view.
        ViewUtils.setVisible(!isDateMode, binding.timePicker)
        ViewUtils.setVisible(isDateMode, binding.datePicker)
        return binding.root
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
    }

    companion object

    fun interface OnDateTimeSetListener {
        /**
         * Receives which end was picked and the chosen moment in epoch milliseconds.
         */
        fun onDateTimeSet(isFrom: Boolean, time: Long)
    }
}
