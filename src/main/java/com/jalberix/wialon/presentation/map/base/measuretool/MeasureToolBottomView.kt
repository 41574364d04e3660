/*
 * Bottom bar of the measure tool with clear, undo, add-point and close buttons. Each button's
 * click is forwarded to one OnButtonClickListener. The owner toggles the enabled state of the
 * clear, undo and add-point buttons to match what the tool can currently do.
 */
package com.jalberix.wialon.presentation.map.base.measuretool

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import databinding.MeasureToolBottomBinding

class MeasureToolBottomView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttr) {
    private val binding = MeasureToolBottomBinding
        .inflate(LayoutInflater.from(context), this, true)

    /**
     * Only one listener is kept: a new call replaces the old one, and clicks made before any
     * listener is set are dropped.
     */
    private var buttonClickListener: OnButtonClickListener? = null

    init {
        binding.clearButton.setOnClickListener {
            buttonClickListener?.onClearClick()
        }
        binding.undoButton.setOnClickListener {
            buttonClickListener?.onUndoClick()
        }
        binding.addPointButton.setOnClickListener {
            buttonClickListener?.onAddPointClick()
        }
        binding.closeButton.setOnClickListener {
            buttonClickListener?.onCloseClick()
        }
    }

    /**
     * A disabled button delivers no clicks, so the matching listener method is not called.
     */
    fun setUndoEnabled(isEnabled: Boolean) {
        binding.undoButton.isEnabled = isEnabled
    }

    fun setClearEnabled(isEnabled: Boolean) {
        binding.clearButton.isEnabled = isEnabled
    }

    fun setAddPointEnabled(isEnabled: Boolean) {
        binding.addPointButton.isEnabled = isEnabled
    }

    fun setOnButtonClickListener(listener: OnButtonClickListener) {
        buttonClickListener = listener
    }

    interface OnButtonClickListener {
        fun onAddPointClick()
        fun onCloseClick()
        fun onClearClick()
        fun onUndoClick()
    }
}
