package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.TextView
import android.widget.TimePicker
import com.jalberix.wialon_client.R

class DialogDateTimePickerBinding private constructor(val root: View) {
    val contentLayout: ViewGroup = root.findViewById(R.id.contentLayout)
    val titleText: TextView = root.findViewById(R.id.titleText)
    val closeButton: View = root.findViewById(R.id.closeButton)
    val dateTimeText: TextView = root.findViewById(R.id.dateTimeText)
    val datePicker: CalendarView = root.findViewById(R.id.datePicker)
    val timePicker: TimePicker = root.findViewById(R.id.timePicker)
    val cancelButton: View = root.findViewById(R.id.cancelButton)
    val confirmButton: View = root.findViewById(R.id.confirmButton)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            DialogDateTimePickerBinding(inflater.inflate(R.layout.dialog_date_time_picker, parent, attachToParent))
    }
}
