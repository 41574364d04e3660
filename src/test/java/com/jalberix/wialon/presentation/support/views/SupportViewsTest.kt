/*
 * Builds BannerView and SearchBarView from attribute sets instead of XML layouts and checks how
 * each attribute reaches their child views. The banner should show its message and start icon,
 * hide the end icon and tint its background. The search bar should take its hint, stay hidden
 * below a minimum item count, and show a clear button that empties the field and reports the empty
 * query.
 */
package com.jalberix.wialon.presentation.support.views

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.jalberix.wialon_client.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SupportViewsTest {
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    @Test
    fun bannerShowsMessageIconAndBackgroundFromAttributes() {
        // buildAttributeSet takes every value as a string and resolves it as if it came from XML,
        // including the drawable reference and the colour.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.bannerMessage, "No connection")
            .addAttribute(R.attr.bannerStartIcon, "@drawable/ic_close")
            .addAttribute(R.attr.bannerBackgroundColor, "#FFFF0000")
            .addAttribute(R.attr.bannerBackgroundAlpha, "50")
            .build()
        val banner = BannerView(context, attrs)

        assertEquals("No connection", banner.findViewById<TextView>(R.id.messageTextView).text.toString())
        assertEquals(View.VISIBLE, banner.findViewById<ImageView>(R.id.iconStartImageView).visibility)
        // No end icon attribute is given, so the end icon is expected to stay GONE.
        assertEquals(View.GONE, banner.findViewById<ImageView>(R.id.iconEndImageView).visibility)
        val background = banner.findViewById<View>(R.id.root).background as GradientDrawable
        // An alpha attribute of 50 is expected to become alpha 127: half of 255 is 127.5, dropped
        // to 127, on top of the red colour.
        assertEquals(Color.argb(127, 255, 0, 0), background.color!!.defaultColor)
    }

    @Test
    fun searchBarAppliesAttributesAndClearButtonClearsText() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.searchFieldHint, "Find a unit")
            .addAttribute(R.attr.searchBarMinItemsToShow, "3")
            .build()
        val bar = SearchBarView(context, attrs)
        val field = bar.findViewById<EditText>(R.id.searchField)
        val clear = bar.findViewById<ImageView>(R.id.clearSearchField)
        val queries = mutableListOf<String>()
        bar.setOnSearchQueryListener(object : SearchBarView.SearchQueryListener {
            override fun onSearchQueryChanged(query: String) {
                queries += query
            }
        })

        assertEquals("Find a unit", field.hint.toString())
        // With no item count set the bar is hidden. A count of 3 equals the minimum and shows it,
        // so the threshold is inclusive.
        assertEquals(View.GONE, bar.visibility)
        bar.setItemsCount(3)
        assertEquals(View.VISIBLE, bar.visibility)

        // Typing text shows the clear button. The listener is called for each text change, first
        // "truck" and then "" after clearing.
        field.setText("truck")
        assertEquals(View.VISIBLE, clear.visibility)
        clear.performClick()
        assertEquals("", field.text.toString())
        assertEquals(View.GONE, clear.visibility)
        assertEquals(listOf("truck", ""), queries)
    }
}
