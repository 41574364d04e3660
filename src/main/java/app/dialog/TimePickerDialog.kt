/*
 * Shows the shared date-time dialog layout with its time picker and switch hidden, so that only a
 * day can be picked. Picks are written into a private Calendar copy. Confirm sends that copy's
 * millis to the target controller and pops the dialog, while cancel and close only pop it.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalberix.wialon_client.R
import controller.BaseDialogFragment
import databinding.DialogDateTimePickerBinding
import java.util.Calendar

/** Picks the day of the video interval (not after [maxTime]); the clock time of [dateTime] is kept. */
class TimePickerDialog<T> : BaseDialogFragment where T : BaseDialogFragment, T : TimePickerDialog.OnTimeSelectedListener {

    private var dateTime: Calendar = Calendar.getInstance()
    private var maxTime: Long? = null

    constructor(dateTime: Calendar, maxTime: Long?, listener: T) : super() {
        // Cloned so that picks never change the caller's Calendar.
        this.dateTime = dateTime.clone() as Calendar
        this.maxTime = maxTime
        targetController = listener
    }

    /**
     * The Bundle constructor leaves dateTime at the current time and maxTime null, so no upper
     * limit is set.
     */
    constructor(args: Bundle) : super(args)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val binding = DialogDateTimePickerBinding.inflate(inflater, container, false)
        binding.titleText.setText(R.string.start_of_interval)
        binding.timePicker.visibility = View.GONE
        binding.switchButton.visibility = View.GONE
        maxTime?.let { binding.datePicker.maxDate = it }
        binding.datePicker.date = dateTime.timeInMillis
        // Calendar.set(year, month, day) keeps the hour, minute and second already held in
        // dateTime.
        binding.datePicker.setOnDateChangeListener { _, year, month, day -> dateTime.set(year, month, day) }
        binding.confirmButton.setOnClickListener {
            (targetController as? OnTimeSelectedListener)?.onCurrentTime(dateTime.timeInMillis)
            router.popController(this)
        }
        binding.cancelButton.setOnClickListener { router.popController(this) }
        binding.closeButton.setOnClickListener { router.popController(this) }
        return binding.root
    }

    fun interface OnTimeSelectedListener {
        fun onCurrentTime(timeMs: Long)
    }
}
