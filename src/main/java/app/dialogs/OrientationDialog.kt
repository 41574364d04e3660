/*
 * Lets the user choose landscape or portrait in a radio group and passes the choice to a target
 * controller. The first constructor stores the enum name in the arguments, and the Bundle
 * constructor turns it back into the enum. onCreateView checks the matching button, and apply maps
 * the checked button id back to an enum value before popping the dialog.
 */
package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import app.dialogs.OrientationDialog.Companion.Orientation
import controller.BaseDialogFragment
import com.jalberix.wialon_client.R
import databinding.DialogOrientationBinding

class OrientationDialog<T> : BaseDialogFragment
        where T : BaseDialogFragment, T : OrientationDialog.Listener {

    interface Listener {
        fun onOrientationSelected(value: Orientation)
    }

    private lateinit var binding: DialogOrientationBinding
    // The default applies only until a constructor sets the value.
    private var selectedType = Orientation.LANDSCAPE

    constructor(selectedType: Orientation, orientationListener: T) : super() {
        this.selectedType = selectedType
        getArgs().putString("selectedType", selectedType.name)
        // Links the listener that onApplyClick later reaches through getTargetController.
        setTargetController(orientationListener)
    }

    constructor(bundle: Bundle) : super(bundle) {
        // A missing name falls back to LANDSCAPE, while Enum.valueOf throws on a name that matches
        // no constant.
        selectedType = Orientation.valueOf(bundle.getString("selectedType") ?: Orientation.LANDSCAPE.name)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogOrientationBinding.inflate(inflater, container, false)

        when (selectedType) {
            Orientation.LANDSCAPE -> {
                binding.radioGroup.check(R.id.albumRadioButton)
            }
            Orientation.PORTRAIT -> {
                binding.radioGroup.check(R.id.portraitRadioButton)
            }
        }

        binding.applyButton.setOnClickListener(::onApplyClick)

        binding.cancelButton.setOnClickListener(::onCancelClick)

        binding.closeButton.setOnClickListener(::onCloseClick)

        radioGroup = binding.radioGroup

        return binding.root
    }

    private fun onApplyClick(view: View) {
        // If neither button is checked, no callback is made but the dialog still closes. A
        // callback also requires the target to implement Listener.
        when (binding.radioGroup.checkedRadioButtonId) {
            R.id.albumRadioButton -> (getTargetController() as? Listener)?.onOrientationSelected(Orientation.LANDSCAPE)
            R.id.portraitRadioButton -> (getTargetController() as? Listener)?.onOrientationSelected(Orientation.PORTRAIT)
        }
        getRouter().popController(this)
    }

    // Closes without notifying the target.
    private fun onCancelClick(view: View) {
        getRouter().popController(this)
    }

    private fun onCloseClick(view: View) {
        getRouter().popController(this)
    }

    private lateinit var radioGroup: RadioGroup

    companion object {
        enum class Orientation(val label: String) {
            LANDSCAPE("landscap"),
            PORTRAIT("portrait")
        }
    }
}
