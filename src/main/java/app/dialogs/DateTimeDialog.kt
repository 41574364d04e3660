/*
 * Shows a dialog where the user picks a date and a time for the start or the end of an interval,
 * and reports the result to a target controller. Both constructors fill the same fields, and the
 * Bundle constructor rebuilds them from the arguments that the first constructor writes.
 * onCreateView wires the two pickers, whose change handlers edit one Calendar in place. Confirm
 * passes its millis to the Listener, while cancel and close only pop the dialog.
 */
package app.dialogs

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.TimePicker
import controller.BaseDialogFragment
import com.jalberix.wialon_client.R
import databinding.DialogDateTimePickerBinding
import java.util.Calendar
import android.transition.ChangeBounds
import android.transition.Transition
import android.transition.TransitionManager
import ui.DateFormatter
import ui.ViewUtils

class DateTimeDialog<T> : BaseDialogFragment
        where T : BaseDialogFragment, T : DateTimeDialog.Listener {

    // Implemented by the target controller; isFrom tells it which end of the interval the millis
    // belong to.
    interface Listener {
        fun onDateTimeSelected(isFrom: Boolean, dateTimeInMillis: Long)
    }

    private lateinit var binding: DialogDateTimePickerBinding

    // The value being edited: picker callbacks change its fields in place, and confirm reports its
    // timeInMillis. The first constructor keeps the caller's Calendar object itself, so these
    // edits also show up in that object.
    private lateinit var calendar: Calendar

    private var isFrom = true
    // Epoch millis bounds; null means there is no limit on that side.
    private var maxTime: Long? = null
    private var minTime: Long? = null

    constructor(
        dateTime: Calendar,
        isFrom: Boolean,
        minTime: Long?,
        maxTime: Long?,
        dateTimeListener: T
    ) : super() {
        this.isFrom = isFrom
        calendar = dateTime
        this.minTime = minTime
        this.maxTime = maxTime
        // Mirrors every field into the arguments so the Bundle constructor can rebuild the dialog;
        // the bounds are written only when non-null.
        getArgs().putSerializable(DATE_TIME, dateTime)
        getArgs().putBoolean(IS_FROM, isFrom)
        if (minTime != null) {
            getArgs().putLong(MIN_TIME, minTime)
        }
        if (maxTime != null) {
            getArgs().putLong(MAX_TIME, maxTime)
        }
        // Links the listener that onConfirmClick later reaches through getTargetController.
        setTargetController(dateTimeListener)
    }

    constructor(bundle: Bundle) : super(bundle) {
        isFrom = true
        calendar = bundle.getSerializable(DATE_TIME) as Calendar
        isFrom = bundle.getBoolean(IS_FROM)
        // A missing key reads as -1, which is turned back into null, so a stored bound of exactly
        // -1 also comes back as null.
        minTime = bundle.getLong(MIN_TIME, -1L)
        if (minTime == -1L) minTime = null
        maxTime = bundle.getLong(MAX_TIME, -1L)
        if (maxTime == -1L) maxTime = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        // binding is only set here, so every click and change handler depends on onCreateView
        // having run first.
        binding = DialogDateTimePickerBinding.inflate(inflater, container, false)

        binding.dateTimeText.text = DateFormatter.formatDate(binding.root.context, calendar.timeInMillis, calendar.timeZone

        )

        binding.confirmButton.setOnClickListener(::onConfirmClick)

        binding.cancelButton.setOnClickListener(::onCancelClick)

        binding.closeButton.setOnClickListener(::onCloseClick)

        // Limits the dates the calendar view offers to the optional bounds.
        maxTime?.let { binding.datePicker.maxDate = it }
        minTime?.let { binding.datePicker.minDate = it }

        binding.titleText.text = getResources()!!.getString(if (isFrom) R.string.start_of_interval else R.string.end_of_interval)

        binding.timePicker.hour = calendar.get(Calendar.HOUR_OF_DAY)
        binding.timePicker.minute = calendar.get(Calendar.MINUTE)
        // Follows the device's 12/24-hour setting.
        binding.timePicker.setIs24HourView(DateFormat.is24HourFormat(binding.root.context))
        binding.timePicker.setOnTimeChangedListener { picker, hour, minute ->
            onTimeChanged(picker, hour, minute)
        }

        // rawOffset leaves out daylight saving, so diff is the fixed gap between the device zone
        // and the calendar's zone.
        val deviceOffset = Calendar.getInstance().timeZone.rawOffset
        val calendarOffset = calendar.timeZone.rawOffset
        val diff = deviceOffset - calendarOffset

        // The calendar view reads millis in the device zone, so shifting by diff makes it
        // highlight the day as seen in the calendar's zone. Example: with the device at +3h and
        // the calendar at UTC 23:00, diff is 3h and the view gets 20:00 UTC. That is 23:00 on the
        // same day in the device zone, instead of 02:00 on the next day.
        binding.datePicker.date = calendar.timeInMillis - diff

        binding.datePicker.setOnDateChangeListener { view, year, month, dayOfMonth ->
            onDateChanged(view, year, month, dayOfMonth)
        }

        // Tapping the header text switches between the two pickers.
        binding.dateTimeText.setOnClickListener(::onToggleClick)

        return binding.root
    }

    // Starts true, which matches the date text set in onCreateView; each tap flips it.
    private var isTimeMode = true

    // After a flip, true shows the date picker with the date text, and false shows the time picker
    // with the time text. Each picker gets its own 300 ms bounds transition on contentLayout,
    // targeted only at that picker's id.
    private fun onToggleClick(view: View) {
        isTimeMode = !isTimeMode

        val changeBounds: Transition = ChangeBounds()
        changeBounds.setDuration(300L)
        changeBounds.addTarget(R.id.timePicker)
        TransitionManager.beginDelayedTransition(binding.contentLayout, changeBounds)
        ViewUtils.setVisible(!isTimeMode, binding.timePicker)

        val dateTransition = ChangeBounds()
        dateTransition.setDuration(300L)
        dateTransition.addTarget(R.id.datePicker)
        TransitionManager.beginDelayedTransition(binding.contentLayout, dateTransition)
        ViewUtils.setVisible(isTimeMode, binding.datePicker)

        if (isTimeMode)
            binding.dateTimeText.text = DateFormatter.formatDate(binding.root.context, calendar.timeInMillis, calendar.timeZone)
        else
            binding.dateTimeText.text = DateFormatter.formatTime(binding.root.context, calendar.timeInMillis, calendar.timeZone)
    }

    // Reports only when the target implements Listener; the dialog is popped either way.
    private fun onConfirmClick(view: View) {
        (getTargetController() as? Listener)?.onDateTimeSelected(isFrom, calendar.timeInMillis)
        getRouter().popController(this)
    }

    // Closes without reporting anything, so the target keeps its previous value.
    private fun onCancelClick(view: View) {
        getRouter().popController(this)
    }

    private fun onCloseClick(view: View) {
        getRouter().popController(this)
    }

    private fun onTimeChanged(picker: TimePicker?, hourOfDay: Int, minute: Int) {
        // On the minimum's day, an hour earlier than the minimum's hour is rejected. The
        // picker is reset to the minimum's hour and minute, and the calendar keeps its old time.
        // minDateCal uses the device default zone.
        var set = true

        minTime?.let { minDate ->
            val minDateCal = Calendar.getInstance()
            minDateCal.timeInMillis = minDate
            val minHour = minDateCal[Calendar.HOUR_OF_DAY]
            val minMinute = minDateCal[Calendar.MINUTE]
            // Compares the year, month and day of the device-zone minimum with those of the edited
            // calendar in its own zone.
            val sameDays = minDateCal[Calendar.YEAR] == calendar[Calendar.YEAR] &&
                    minDateCal[Calendar.MONTH] == calendar[Calendar.MONTH] &&
                    minDateCal[Calendar.DAY_OF_MONTH] == calendar[Calendar.DAY_OF_MONTH]
            var beforeMinDate = false
            when {
                !sameDays -> {
                    // set any hour and minute
                }
                hourOfDay >= minHour -> {
                    // set any hour and minute
                }
                hourOfDay < minHour -> {
                    beforeMinDate = true
                }
            }
            if (beforeMinDate) {
                binding.timePicker.hour = minHour
                binding.timePicker.minute = minMinute
                set = false
            }
        }
        if (set) {
            calendar[Calendar.HOUR_OF_DAY] = hourOfDay
            calendar[Calendar.MINUTE] = minute
            // Seconds become 0 for a start and 59 for an end, so an end picked as 14:30 covers up
            // to 14:30:59.
            calendar[Calendar.SECOND] = if (isFrom) 0 else 59
        }
    }

    // Only the date fields change, so the chosen hour and minute stay. CalendarView's month is
    // zero-based like Calendar.MONTH, so it is stored as given.
    private fun onDateChanged(view: CalendarView, year: Int, month: Int, dayOfMonth: Int) {
        calendar[Calendar.YEAR] = year
        calendar[Calendar.MONTH] = month
        calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
    }

    companion object {
        /**
         * Argument keys shared by the constructor that writes them and the one that reads them.
         */
        private const val DATE_TIME = ".date_time"
        private const val IS_FROM = ".is_from"
        private const val MIN_TIME = ".min_time"
        private const val MAX_TIME = ".max_time"
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
    }
}
