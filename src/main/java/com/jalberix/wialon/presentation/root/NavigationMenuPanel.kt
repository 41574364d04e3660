package com.jalberix.wialon.presentation.root

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.jalberix.wialon_client.R
import navigation.NavigationItem

/**
 * The root screen's frame: the section content above, a bar with one button per section below.
 * A collapsed panel hides the bar until it is expanded again.
 */
class NavigationMenuPanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var onItemSelected: (Int, Any?) -> Boolean = { _, _ -> false }
    private var onAnyItemClicked: () -> Unit = {}
    private val collapsedPanels = mutableSetOf<Int>()
    private var opened = false

    var selectedId = -1
        private set

    fun setOnNavigationItemSelectedListener(listener: (Int, Any?) -> Boolean) {
        onItemSelected = listener
    }

    fun setOnAnyItemClicked(listener: () -> Unit) {
        onAnyItemClicked = listener
    }

    fun setMenuItems(items: List<NavigationItem>, selectedId: Int) {
        val bar = findViewById<LinearLayout>(R.id.menuItems)
        bar.removeAllViews()
        items.forEach { item ->
            bar.addView(Button(context).apply {
                id = View.generateViewId()
                tag = item.id()
                setText(item.title)
                isAllCaps = false
                textSize = 12f
                setTextColor(Color.WHITE)
                setBackgroundResource(R.drawable.nav_item_background)
                setOnClickListener {
                    onAnyItemClicked()
                    selectSection(item.id())
                }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        markSelected(selectedId)
    }

    /**
     * Opens section [id] with [data]; the selection moves only if the listener handled it. A
     * re-made panel's first selection keeps the section its content still shows.
     */
    fun selectSection(id: Int, data: Any? = null) {
        if (!opened.also { opened = true } && findViewById<ViewGroup>(R.id.contentView).childCount > 0) return
        if (onItemSelected(id, data)) markSelected(id)
    }

    fun collapsePanel(panel: Int) {
        collapsedPanels.add(panel)
        findViewById<View>(R.id.bottomView).visibility = View.GONE
    }

    fun expandPanel(panel: Int) {
        collapsedPanels.remove(panel)
        if (collapsedPanels.isEmpty()) findViewById<View>(R.id.bottomView).visibility = View.VISIBLE
    }

    private fun markSelected(id: Int) {
        selectedId = id
        val bar = findViewById<LinearLayout>(R.id.menuItems)
        for (i in 0 until bar.childCount) {
            bar.getChildAt(i).let { it.isSelected = it.tag == id }
        }
    }
}
