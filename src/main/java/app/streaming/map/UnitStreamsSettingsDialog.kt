/*
 * Edits a unit's stream settings in a dialog, with one checkbox for the main map followed by one
 * checkbox per enabled camera. The settings passed to the constructor fill the checkbox list once
 * the view exists. Save then rebuilds a fresh UnitStreamsSettings from the checkboxes in layout
 * order and hands it to the target controller through UnitStreamsSettingsListener. The save path
 * depends on the order of children that populateCheckBoxes builds.
 */
package app.streaming.map

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import app.databinding.DialogUnitStreamsSettingsBinding
import controller.BaseDialogFragment
import com.jalberix.wialon.domain.entities.video.StreamCamera
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import com.jalberix.wialon_client.R
import ui.ViewUtils

/**
 * Bounding T to both BaseDialogFragment and the listener means any target passed to the
 * constructor can receive onSettingsChanged.
 */
class UnitStreamsSettingsDialog<T> : BaseDialogFragment where T : BaseDialogFragment, T : UnitStreamsSettingsDialog.UnitStreamsSettingsListener {
    private lateinit var binding: DialogUnitStreamsSettingsBinding
    private lateinit var linearLayout: LinearLayout

    /**
     * These are set only by the first constructor, so a dialog built from a Bundle has no settings
     * and shows no checkboxes.
     */
    private var unitId: Long = 0
    private var unitStreamsSettings: UnitStreamsSettings? = null

    /**
     * The target is kept as targetController, and onSaveClick casts it back to the listener to
     * deliver the result.
     */
    constructor(unitId: Long, unitStreamsSettings: UnitStreamsSettings, target: T) : super() {
        this.unitId = unitId
        this.unitStreamsSettings = unitStreamsSettings
        targetController = target
    }

    constructor(args: Bundle) : super(args)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        binding = DialogUnitStreamsSettingsBinding.inflate(inflater, container, false)
        binding.saveButton.setOnClickListener(::onSaveClick)
        binding.cancelButton.setOnClickListener(::onCancelClick)
        binding.dismissButton.setOnClickListener(::onDismissClick)

        linearLayout = binding.checkBoxesLinearLayout
        return binding.root
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        // With no settings the layout stays empty and Save reports an empty UnitStreamsSettings.
        val streamsSettings = unitStreamsSettings ?: return
        populateCheckBoxes(streamsSettings, view.context)
    }

    /**
     * Relies on child 0 being the map checkbox, which carries a String tag, and every later child
     * carrying a camera id as an Int tag. That is why index 0 is handled before the `tag as Int`
     * cast. The full-screen map flag is copied from the old camera with the same id. For example,
     * with cameras 3 (enabled) and 5 (disabled), the result lists camera 3 rebuilt from its
     * checkbox, then camera 5 unchanged.
     */
    private fun onSaveClick(view: View) {
        val streamsSettings = UnitStreamsSettings()
        for (i in 0 until linearLayout.childCount) {
            val checkBox = linearLayout.getChildAt(i) as CheckBox
            if (i == 0) {
                streamsSettings.isMainMapVisible = checkBox.isChecked
            } else {
                checkBox.run {
                    val cameraId = tag as Int
                    // Only cameras that were shown are rebuilt; disabled ones are kept below.
                    streamsSettings.camerasList.add(
                        StreamCamera(
                            id = cameraId,
                            name = text.toString(),
                            isVisible = isChecked,
                            mapVisibleOnFullScreen = unitStreamsSettings?.camerasList?.find { it.id == cameraId }?.isMapVisibleOnFullScreen
                        )
                    )
                }
            }
        }
        // Disabled cameras have no checkbox; their settings are saved unchanged.
        unitStreamsSettings?.camerasList?.filter { !it.isEnabled }?.let { streamsSettings.camerasList.addAll(it) }

        (targetController as? UnitStreamsSettingsListener)?.onSettingsChanged(unitId, streamsSettings)
        // The listener is notified before the dialog removes itself from the router.
        router.popController(this)
    }

    /**
     * Cancel and dismiss both close the dialog without calling the listener, so unsaved checkbox
     * changes are dropped.
     */
    private fun onCancelClick(view: View) {
        router.popController(this)
    }

    private fun onDismissClick(view: View) {
        router.popController(this)
    }

    /**
     * Clearing first keeps repeated calls from stacking duplicate checkboxes. The `activity!!`
     * throws if the dialog is not attached.
     */
    private fun populateCheckBoxes(streamsSettings: UnitStreamsSettings, context: Context) {
        linearLayout.removeAllViews()
        val activity = activity!!

        var viewsHeight = 0
        // Added first so that it sits at index 0, where onSaveClick expects it.
        CheckBox(activity).run {
            tag = "tag_map"
            setText(R.string.map)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setTextColor(ViewUtils.color(activity, R.color.text_default))
            setPadding(ViewUtils.dpToPx(0f), ViewUtils.dpToPx(12f), ViewUtils.dpToPx(0f), ViewUtils.dpToPx(12f))
            isChecked = streamsSettings.isMainMapVisible
            linearLayout.addView(this)
        }

        for (camera in streamsSettings.camerasList.filter { it.isEnabled }) {
            var cameraName = camera.name
            // A blank name falls back to the R.string.cam text, a space and the id, giving the cam
            // text followed by " 7" for camera 7.
            if (cameraName.isBlank()) {
                cameraName = context.getString(R.string.cam) + " " + camera.id
            }
            CheckBox(activity).run {
                // The Int id stored here is how onSaveClick matches the checkbox back to its
                // camera.
                tag = camera.id
                text = cameraName
                isChecked = camera.isVisible
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                setTextColor(ViewUtils.color(activity, R.color.text_default))
                setPadding(ViewUtils.dpToPx(0f), ViewUtils.dpToPx(12f), ViewUtils.dpToPx(0f), ViewUtils.dpToPx(12f))
                linearLayout.addView(this)
            }
        }

        // Each checkbox is measured with UNSPECIFIED specs to add up the natural height of the
        // whole list.
        for (i in 0 until linearLayout.childCount) {
            (linearLayout.getChildAt(i) as CheckBox).run {
                measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                viewsHeight += measuredHeight
            }
        }

        val lp = binding.scrollView.layoutParams
        val display = activity.windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)

        // Caps the scroll view at the screen height minus 220dp. For example, on a 2000px screen
        // where dpToPx(220f) gives 440, the cap is 1560. A list measuring 1800 is then held to
        // 1560 and scrolls, while a list of 600 keeps 600.
        val maxHeight = size.y - ViewUtils.dpToPx(220f)
        lp.height = if (viewsHeight >= maxHeight) maxHeight else viewsHeight

        binding.scrollView.layoutParams = lp
        binding.scrollView.requestLayout()
    }

    interface UnitStreamsSettingsListener {
        fun onSettingsChanged(unitId: Long, unitStreamsSettings: UnitStreamsSettings)
    }

    companion object
}
