/*
 * Shows a unit's enabled camera channels as a radio list and reports the id and display name of a
 * newly chosen channel to the controller given as listener. Each time the view is attached, the
 * config passed to the first constructor is turned into buttons, with the current channel checked
 * and the list height capped to fit the screen. Confirming compares the checked button's tag with
 * selectedId and sends a callback only on a change. Confirm, cancel and close all pop the dialog.
 */
package app.dialog

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import com.jalberix.wialon_client.R
import ed.DialogStreamSelectionBinding
import hj.UnitCameraConfig
import ui.ViewUtils
import controller.BaseDialogFragment

class StreamSelectionDialog<T> : BaseDialogFragment where T : BaseDialogFragment, T : StreamSelectionDialog.OnCameraSelectedListener {

    /**
     * Id of the channel already in use; confirming the same id sends no callback.
     */
    private var selectedId: Int = 0
    /**
     * Null when rebuilt from a Bundle.
     */
    private var unitStreamsSettings: UnitCameraConfig? = null
    private lateinit var binding: DialogStreamSelectionBinding
    private lateinit var radioGroup: RadioGroup

    constructor(selectedId: Int, unitStreamsSettings: UnitCameraConfig, listener: T) : super() {
        this.selectedId = selectedId
        this.unitStreamsSettings = unitStreamsSettings
        targetController = listener
    }

    /**
     * A dialog rebuilt from a Bundle has no camera config, so onAttach adds no buttons and confirming
     * only closes it.
     */
    constructor(args: Bundle) : super(args) {
        this.selectedId = 1
    }

    private fun onConfirmClick(view: View) {
        if (radioGroup.checkedRadioButtonId != -1) {
            val checkedButton = radioGroup.findViewById<View>(radioGroup.checkedRadioButtonId) as RadioButton
            // The camera id was stored as the button's tag when the button was built.
            val id = checkedButton.tag as Int

            val radioButton = radioGroup.getChildAt(radioGroup.indexOfChild(checkedButton)) as RadioButton
            // The name sent is the label shown, so a channel with a blank name reports the
            // fallback text.
            val name = radioButton.text as String

            if (id != selectedId) {
                (targetController as? OnCameraSelectedListener)
                    ?.onCameraSelected(id, name)
            }
        }
        router.popController(this)
    }

    private fun onCancelClick(view: View) {
        router.popController(this)
    }

    private fun onCloseClick(view: View) {
        router.popController(this)
    }

    /**
     * Only enabled channels get a button. A blank name falls back to the "cam" string followed by
     * the id. The button matching selectedId is checked, otherwise the first one; with no enabled
     * channel the list stays empty.
     */
    private fun populateRadioButtons(unitStreamsSettings: UnitCameraConfig, context: Context) {
        // Removing the old buttons first keeps repeated attaches from adding the same channels
        // twice.
        radioGroup.removeAllViews()

        // index counts enabled channels only, so selectedIndex is a position in the group, not in
        // channels. For example, channels 1 (disabled), 2 and 3 with selectedId 3 give
        // selectedIndex 1.
        var index = 0
        var selectedIndex = 0

        unitStreamsSettings.channels.filter { it.isEnabled }.forEach { camera ->
            val name = if (!camera.name.isBlank()) camera.name
            else "${context.getString(R.string.cam)} ${camera.id}"

            RadioButton(activity).apply {
                tag = camera.id
                text = name
                if (selectedId == camera.id)
                    selectedIndex = index
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                setTextColor(ViewUtils.getColor(activity!!, R.color.text_default))
                setPadding(
                    ViewUtils.dpToPx(0f),
                    ViewUtils.dpToPx(12f),
                    ViewUtils.dpToPx(0f),
                    ViewUtils.dpToPx(12f)
                )
            }.also { radioGroup.addView(it) }
            index++
        }

        // RadioGroup gives each added RadioButton a generated id, which check() uses; with no
        // enabled channel, getChildAt returns null and nothing is checked.
        radioGroup.getChildAt(selectedIndex)?.let { radioGroup.check(it.id) }

        var totalHeight = 0
        for (i in 0 until radioGroup.childCount) {
            val radioButton = radioGroup.getChildAt(i) as RadioButton
            // Using UNSPECIFIED as the spec lets each button report its natural height, padding
            // included.
            radioButton.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            totalHeight += radioButton.measuredHeight
        }

        // The list grows with its content but never beyond the screen height minus 220dp
        binding.listContainer.layoutParams.apply {
            val maxHeight = activity!!.windowManager.defaultDisplay.run {
                val point = Point()
                getSize(point)
                point.y - ViewUtils.dpToPx(220f)
            }

            // For example, five buttons of 150 px make 750 px; with a cap of 1500 px the list is
            // 750 px tall, and with a cap of 600 px it is limited to 600 px.
            height = if (totalHeight >= maxHeight) maxHeight else totalHeight
            // Assigning the params back makes the view take the new height.
            binding.listContainer.layoutParams = this
        }

        binding.listContainer.requestLayout()
        radioGroup.requestLayout()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = DialogStreamSelectionBinding.inflate(inflater, container, false)
        binding.confirmButton.setOnClickListener(this::onConfirmClick)
        binding.cancelButton.setOnClickListener(this::onCancelClick)
        binding.closeButton.setOnClickListener(this::onCloseClick)
        radioGroup = binding.radioGroup
        return binding.root
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Buttons are built here rather than in onCreateView, using the view's context to look up
        // the fallback name string.
        unitStreamsSettings?.let { populateRadioButtons(it, view.context) }
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
    }

    companion object

    /**
     * name is the label shown on the chosen button.
     */
    fun interface OnCameraSelectedListener { fun onCameraSelected(id: Int, name: String?) }
}
