/*
 * A dialog controller that shows one radio button per notification type, plus a leading "none"
 * choice, and hands the confirmed button's tag to its target controller. The main constructor
 * stores the mode and the preselected tag in args so that the Bundle constructor can rebuild them.
 * onCreateView inflates the layout and wires the buttons, and onAttach then fills the radio group,
 * checks a button and caps the list height. Confirm reports the checked tag and closes the sheet,
 * while cancel and close only close it.
 */
package app.notification.ui

import android.graphics.Point
import android.os.Bundle
import android.util.TypedValue
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup

import presentation.NotificationTypeLabels

import com.jalberix.wialon.domain.entities.NotificationType
import com.jalberix.wialon_client.R

import databinding.TypeSheetBinding

import ui.ViewUtils

import controller.BaseDialogFragment

/**
 * T must be both a BaseDialogFragment and an OnTypeSelectedListener, so one object is both the target and
 * the listener callback.
 */
class NotificationTypePickerSheet<T> : BaseDialogFragment
        where T : BaseDialogFragment, T : NotificationTypePickerSheet.OnTypeSelectedListener {

    private lateinit var binding: TypeSheetBinding
    private lateinit var radioGroup: RadioGroup
    // Index of the last confirmed button, used only when selectedTag is null; 0 is the "none"
    // button, and this value is not written to args.
    private var selectedIndex = 0
    private var mode = ExportMode.MODE_PLAYBACK
    private var selectedTag: String? = null

    constructor(
        listener: T,
        mode: ExportMode,
        selectedTag: String? = null
    ) : super() {
        this.mode = mode
        this.selectedTag = selectedTag
        // These keys are the ones the Bundle constructor reads back.
        args.putString(".mode", mode.name)
        args.putString(".selected_tag", selectedTag)
        // onSaveClick later casts this back to OnTypeSelectedListener to deliver the result.
        targetController = listener
    }

    // Used when the sheet is restored from saved state
    constructor(args: Bundle) : super(args) {
        // A missing mode key falls back to the field default MODE_PLAYBACK; an unknown stored name
        // makes valueOf throw.
        mode = ExportMode.valueOf(args.getString(".mode", mode.name))
        selectedTag = args.getString(".selected_tag")
    }

    enum class ExportMode {
        MODE_PLAYBACK, MODE_FILES
    }

    interface OnTypeSelectedListener {
        fun onTypeSelected(type: String)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        binding = TypeSheetBinding.inflate(inflater, container, false)

        binding.confirmButton.setOnClickListener { onSaveClick(it) }
        binding.cancelButton.setOnClickListener { onCancelClick(it) }
        binding.closeButton.setOnClickListener { onCloseClick(it) }
        binding.title.text = resources!!.getString(R.string.tag)

        // Mode only affects this label: MODE_PLAYBACK shows save_to_files and MODE_FILES shows ok.
        binding.confirmButton.text = resources!!.getString(
            if (mode == ExportMode.MODE_PLAYBACK) R.string.save_to_files else R.string.ok
        )

        // populateRadioButtons and onSaveClick read this lateinit field, so it must be set before
        // onAttach runs.
        radioGroup = binding.radioGroup
        return binding.root
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Runs on every attach; the removeAllViews at its start prevents duplicated buttons.
        populateRadioButtons()
    }

    private fun populateRadioButtons() {
        radioGroup.removeAllViews()
        val rbNone = RadioButton(activity)
        rbNone.text = rbNone.resources.getString(R.string.none)
        // An empty tag marks "none", and onSaveClick passes it on as the type string.
        rbNone.tag = ""
        rbNone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
        rbNone.setTextColor(ViewUtils.getColorCompat(activity!!, R.color.text_default))
        rbNone.setPadding(
            ViewUtils.dpToPx(0f),
            ViewUtils.dpToPx(12f),
            ViewUtils.dpToPx(0f),
            ViewUtils.dpToPx(12f)
        )
        radioGroup.addView(rbNone)

        // Every type except SPEED_GIS and DOWNTIME gets a button, tagged with its type string.
        NotificationType.values().forEach { type ->
            if (type != NotificationType.SPEED_GIS && type != NotificationType.DOWNTIME) {
                val radioButton = RadioButton(activity)
                radioButton.text = NotificationTypeLabels.labelOf(activity!!, type)
                radioButton.tag = type.type
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
                radioButton.setTextColor(
                    ViewUtils.getColorCompat(
                        activity!!,
                        R.color.text_default
                    )
                )
                radioButton.setPadding(
                    ViewUtils.dpToPx(0f),
                    ViewUtils.dpToPx(12f),
                    ViewUtils.dpToPx(0f),
                    ViewUtils.dpToPx(12f)
                )
                radioGroup.addView(radioButton)
            }
        }

        // With a tag, each matching child is checked, and if none matches nothing is checked; with
        // a null tag, the child at selectedIndex is checked instead.
        selectedTag?.let { tag ->
            for (i in 0 until radioGroup.childCount) {
                if (radioGroup.getChildAt(i).tag == tag) {
                    radioGroup.check(radioGroup.getChildAt(i).id)
                }
            }
        } ?: radioGroup.check(radioGroup.getChildAt(selectedIndex).id)

        // Sum of each button's unconstrained measured height.
        var totalHeight = 0
        for (i in 0 until radioGroup.childCount) {
            val child: RadioButton = radioGroup.getChildAt(i) as RadioButton
            child.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            totalHeight += child.measuredHeight
        }

        val layoutParams: ViewGroup.LayoutParams = binding.scrollContainer.layoutParams
        val display: Display = activity!!.windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)

        // If dpToPx(220f) returns 440 and the screen is 2000 tall, maxHeight is 1560, so a 1800
        // total is cut to 1560 and the rest scrolls.
        val maxHeight = size.y - ViewUtils.dpToPx(220f)
        layoutParams.height = if (totalHeight >= maxHeight) maxHeight else totalHeight
        binding.scrollContainer.layoutParams = layoutParams
        binding.scrollContainer.requestLayout()
        radioGroup.requestLayout()
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
    }

    private fun onSaveClick(view: View) {
        // -1 means no button is checked, so no callback fires, but router.popController(this) still runs.
        if (radioGroup.checkedRadioButtonId != -1) {
            val radioButton =
                radioGroup.findViewById<View>(radioGroup.checkedRadioButtonId) as RadioButton
            // Stored so a later repopulate with a null selectedTag re-checks this button; if the
            // target is not a listener, the safe cast that follows skips the callback.
            val selectedIndex = radioGroup.indexOfChild(radioButton)
            val type: String =
                (radioGroup.getChildAt(selectedIndex) as RadioButton).tag as String
            this.selectedIndex = selectedIndex

            (targetController as? OnTypeSelectedListener)?.onTypeSelected(type)
        }
        // Runs after any callback, whether or not a button was checked.
        router.popController(this)
    }

    // Closes without notifying the listener, the same as onCloseClick.
    private fun onCancelClick(view: View) {
        router.popController(this)
    }

    private fun onCloseClick(view: View) {
        router.popController(this)
    }
}
