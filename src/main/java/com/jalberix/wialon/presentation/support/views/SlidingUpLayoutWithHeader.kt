package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * A bottom sheet: the header stays visible; the children between it and the body (the last) are
 * hidden when Closed. The body has no height when Closed (it stays laid out, so its layout
 * listeners hear every state), a third of the parent's height when Opened and all but the
 * header's when FullyOpened.
 */
class SlidingUpLayoutWithHeader(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    enum class PanelState { Closed, Opened, FullyOpened }

    private var header: View? = null

    var state: PanelState = PanelState.Opened
        set(value) {
            field = value
            applyState()
        }

    init {
        orientation = VERTICAL
    }

    fun setHeaderView(view: View) {
        header = view
    }

    fun setInitialState(state: PanelState) {
        this.state = state
    }

    private fun applyState() {
        val parentHeight = (parent as? View)?.height ?: 0
        val body = getChildAt(childCount - 1) ?: return
        for (i in 1 until childCount - 1) getChildAt(i).visibility = if (state == PanelState.Closed) GONE else VISIBLE
        body.layoutParams = body.layoutParams.apply {
            height = when (state) {
                PanelState.FullyOpened -> (parentHeight - (getChildAt(0)?.height ?: 0) * 2).coerceAtLeast(0)
                PanelState.Closed -> 0
                else -> parentHeight / 3
            }
        }
    }
}
