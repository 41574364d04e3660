/*
 * Shows an area and a perimeter as styled text inside a constraint layout inflated from its view
 * binding. Callers pass an AreaData to setData. For each of the two values, setData has
 * AreaFormatter build a string for the given unit and metric flag, then style it with two text
 * appearances. The two private setters only put the resulting Spanned into their text views.
 */
package com.jalberix.wialon.presentation.map.base

import android.content.Context
import android.text.Spanned
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.jalberix.wialon_client.R
import databinding.ViewAreaContainerBinding
import measure.AreaData
import util.AreaFormatter

class AreaContainerView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttr) {

    /**
     * Inflated with attachToParent set to true, so the layout's views become children of this view
     * as soon as it is constructed.
     */
    private val binding = ViewAreaContainerBinding
        .inflate(LayoutInflater.from(context), this, true)

    private fun setArea(area: Spanned) {
        binding.areaTextView.text = area
    }

    private fun setPerimeter(perimeter: Spanned) {
        binding.perimeterTextView.text = perimeter
    }

    fun setData(areaData: AreaData) {
        setArea(
            AreaFormatter.style(
                context,
                AreaFormatter.formatArea(
                    areaData.area,
                    areaData.unit,
                    areaData.isMetric,
                    context
                ),
                R.style.Subheading2OnPrimary,
                R.style.Caption2OnPrimary
            )
        )
        setPerimeter(
            AreaFormatter.style(
                context,
                AreaFormatter.formatPerimeter(
                    areaData.perimeter,
                    areaData.unit,
                    areaData.isMetric,
                    context
                ),
                R.style.Subheading2OnPrimary,
                R.style.Caption2OnPrimary
            )
        )
    }
}
