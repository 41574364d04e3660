/*
 * Inflates two map widgets on a themed context under Robolectric. AreaContainerView should turn an
 * AreaData into formatted area and perimeter texts in metric or imperial units.
 * MeasureToolBottomView should pass its button clicks to the registered listener and apply the
 * undo enabled flag.
 */
package com.jalberix.wialon.presentation.map.base

import android.view.ContextThemeWrapper
import android.widget.Button
import android.widget.TextView
import com.jalberix.wialon.presentation.map.base.measuretool.MeasureToolBottomView
import com.jalberix.wialon_client.R
import measure.AreaData
import measure.MeasureUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MapViewsTest {
    /**
     * The views are built on AppTheme so that themed attributes in their layouts resolve.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    @Test
    fun areaContainerShowsAreaAndPerimeterInMetricOrImperialUnits() {
        val view = AreaContainerView(context)
        val area = view.findViewById<TextView>(R.id.areaTextView)
        val perimeter = view.findViewById<TextView>(R.id.perimeterTextView)

        // For LARGE metric data, 2,500,000 m² divides by 1,000,000 to show 2.50 km², and 6,400 m
        // divides by 1,000 to show 6.40 km.
        view.setData(AreaData(area = 2_500_000.0, perimeter = 6_400.0, unit = MeasureUnit.LARGE, isMetric = true))
        assertEquals("2.50 km²", area.text.toString())
        assertEquals("6.40 km", perimeter.text.toString())

        // For SMALL imperial data, 100 m² × 10.7639 gives 1076.39 ft², and 40 m × 3.28084 gives
        // 131.23 ft.
        view.setData(AreaData(area = 100.0, perimeter = 40.0, unit = MeasureUnit.SMALL, isMetric = false))
        assertEquals("1076.39 ft²", area.text.toString())
        assertEquals("131.23 ft", perimeter.text.toString())
    }

    @Test
    fun measureToolButtonsReachListenerAndFollowEnabledFlags() {
        val view = MeasureToolBottomView(context)
        val clicks = mutableListOf<String>()
        view.setOnButtonClickListener(object : MeasureToolBottomView.OnButtonClickListener {
            override fun onAddPointClick() { clicks += "add" }
            override fun onCloseClick() { clicks += "close" }
            override fun onClearClick() { clicks += "clear" }
            override fun onUndoClick() { clicks += "undo" }
        })

        view.findViewById<Button>(R.id.undoButton).performClick()
        view.findViewById<Button>(R.id.closeButton).performClick()
        // Undo is disabled only after the clicks, so the list holds both clicks in order and undo
        // then reports as disabled.
        view.setUndoEnabled(false)

        assertEquals(listOf("undo", "close"), clicks)
        assertFalse(view.findViewById<Button>(R.id.undoButton).isEnabled)
    }
}
