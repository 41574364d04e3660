/*
 * Search field wrapper that reports every text change to a SearchQueryListener. It shows a clear
 * button only while there is text and hides the soft keyboard on Done or Enter. Its own visibility
 * depends on an item count and an optional minimum, and each call to setItemsCount or
 * setMinItemsToShow recomputes it. XML attributes supply the hint, icons, background, field height
 * and wrapper margins. Each goes through the public setter used at run time and falls back to a
 * companion default when absent.
 */
package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.jalberix.wialon_client.R
import util.DimenUtils

class SearchBarView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

    /**
     * Properties initialize in declaration order, so the layout must be inflated here before the
     * findViewById calls below can find its children.
     */
    private val root: LinearLayout = LayoutInflater.from(context)
        .inflate(R.layout.view_search_bar, this, true)
        .findViewById(R.id.root)

    private val searchFieldWrapper: RelativeLayout = findViewById(R.id.searchFieldWrapper)
    private val searchField: EditText = findViewById(R.id.searchField)
    private val clearSearchButton: ImageView = findViewById(R.id.clearSearchField)

    /**
     * Both stay null until set. A null minimum means the bar is shown whatever the count.
     */
    private var itemsCount: Int? = null
    private var minItemsToShow: Int? = null

    private var searchQueryListener: SearchQueryListener? = null
    private var searchFocusChangeListener: OnFocusChangeListener? = null

    init {
        searchField.apply {
            // With state saving off, the framework does not restore earlier text into the field
            // after recreation, so the bar starts empty.
            isSaveEnabled = false
            addTextChangedListener(SearchTextWatcher())
            setOnFocusChangeListener { view, hasFocus ->
                searchFocusChangeListener?.onFocusChange(view, hasFocus)
            }
        }

        // Clearing goes through the text watcher, so the query listener receives an empty string
        // and the clear button hides.
        clearSearchButton.setOnClickListener {
            searchField.setText("")
        }

        context.obtainStyledAttributes(attributeSet, R.styleable.SearchBarView, defStyleAttr, 0).run {
            try {
                // Indices into the SearchBarView styleable array
                val minItemsToShowValue = if (hasValue(R.styleable.SearchBarView_searchBarMinItemsToShow)) {
                    getInt(R.styleable.SearchBarView_searchBarMinItemsToShow, 0)
                } else {
                    null
                }
                val hint = getString(R.styleable.SearchBarView_searchFieldHint)
                val clearIconResId = getResourceId(R.styleable.SearchBarView_searchFieldClearIcon, 0)
                val backgroundResId = getResourceId(R.styleable.SearchBarView_searchFieldBackground, 0)
                val height = getDimensionPixelSize(
                    R.styleable.SearchBarView_searchFieldHeight,
                    DimenUtils.dpToPxInt(SearchBarView_HEIGHT)
                )
                val startMargin = getDimensionPixelSize(
                    R.styleable.SearchBarView_searchBarMarginStart,
                    DimenUtils.dpToPxInt(SearchBarView_START_MARGIN)
                )
                val endMargin = getDimensionPixelSize(
                    R.styleable.SearchBarView_searchBarMarginEnd,
                    DimenUtils.dpToPxInt(SearchBarView_END_MARGIN)
                )
                val topMargin = getDimensionPixelSize(
                    R.styleable.SearchBarView_searchBarMarginTop,
                    DimenUtils.dpToPxInt(SearchBarView_DEFAULT_MARGIN)
                )
                val bottomMargin = getDimensionPixelSize(
                    R.styleable.SearchBarView_searchBarMarginBottom,
                    DimenUtils.dpToPxInt(SearchBarView_DEFAULT_MARGIN)
                )

                this@SearchBarView.minItemsToShow = minItemsToShowValue
                setSearchFieldHint(hint)
                setSearchFieldClearIcon(clearIconResId)
                setSearchFieldBackground(backgroundResId)
                setSearchFieldHeight(height)
                applyMargins(startMargin, endMargin, topMargin, bottomMargin)
            } finally {
                recycle()
            }
        }

        // Runs after the attributes are applied, so the first visibility uses the parsed minimum
        // and the clear button matches the empty field.
        updateVisibility()
        updateClearButtonVisibility(searchField.text)
        setupEditorActionListener()
    }

    /**
     * The wrapper's layout params must be MarginLayoutParams or the cast throws. Assigning them
     * back lets the new margins take effect in the next layout.
     */
    fun applyMargins(start: Int, end: Int, top: Int, bottom: Int) {
        (searchFieldWrapper.layoutParams as ViewGroup.MarginLayoutParams).apply {
            marginStart = start
            marginEnd = end
            topMargin = top
            bottomMargin = bottom
        }.run {
            searchFieldWrapper.layoutParams = this
        }
    }

    fun setItemsCount(count: Int) {
        itemsCount = count
        updateVisibility()
    }

    fun setMinItemsToShow(minItems: Int?) {
        minItemsToShow = minItems
        updateVisibility()
    }

    fun setOnSearchFocusChangeListener(listener: OnFocusChangeListener?) {
        searchFocusChangeListener = listener
    }

    fun setOnSearchQueryListener(listener: SearchQueryListener?) {
        searchQueryListener = listener
    }

    fun setSearchFieldBackground(@DrawableRes resId: Int?) {
        // Null or 0 falls back to the outlined default background; the clear icon setter below
        // follows the same rule.
        searchField.setBackgroundResource(if (resId != null && resId != 0) resId else BACKGROUND_RES_ID)
    }

    fun setSearchFieldClearIcon(@DrawableRes resId: Int?) {
        clearSearchButton.setImageResource(if (resId != null && resId != 0) resId else CLEAR_ICON_RES_ID)
    }

    fun setSearchFieldHeight(height: Int) {
        // Writing the params back, rather than only changing them, requests a new layout with the
        // new height.
        searchField.layoutParams = searchField.layoutParams.apply { this.height = height }
    }

    fun setSearchFieldHint(hint: CharSequence?) {
        searchField.hint = hint ?: context.getString(SEARCH_HINT_RES_ID)
    }

    /**
     * Focus is dropped before the text is emptied, so a focus listener hears of the loss before
     * the query listener gets the empty string.
     */
    fun clearSearch() {
        searchField.clearFocus()
        searchField.setText("")
        updateClearButtonVisibility(searchField.text)
    }

    /**
     * With no minimum the bar is visible. With a minimum but no count yet, it is hidden. Otherwise
     * it shows once the count reaches the minimum: with a minimum of 3, a count of 2 hides it and
     * a count of 3 shows it.
     */
    private fun updateVisibility() {
        visibility = minItemsToShow?.let { minItems ->
            itemsCount?.let { count ->
                if (count >= minItems) VISIBLE else GONE
            } ?: GONE
        } ?: VISIBLE
    }

    private fun updateClearButtonVisibility(text: CharSequence?) {
        clearSearchButton.visibility = when {
            text.isNullOrEmpty() -> GONE
            else -> VISIBLE
        }
    }

    private fun setupEditorActionListener() {
        // Done, or the release of an Enter key, hides the keyboard and consumes the action. Any
        // other action returns false, so default handling runs.
        searchField.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP)
            ) {
                val inputMethodManager = context.getSystemService(
                    Context.INPUT_METHOD_SERVICE
                ) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
                true
            } else {
                false
            }
        }
    }

    private inner class SearchTextWatcher : TextWatcher {
        /**
         * Runs after each edit, including text set from code, so the clear button tracks what the
         * field holds.
         */
        override fun afterTextChanged(s: Editable) = updateClearButtonVisibility(s)

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

        /**
         * Called on every change, so the listener gets the full current text after each keystroke,
         * not only when editing ends.
         */
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            searchQueryListener?.onSearchQueryChanged(s.toString())
        }
    }

    interface SearchQueryListener {
        fun onSearchQueryChanged(query: String)
    }

    companion object {
        @StringRes
        private val SEARCH_HINT_RES_ID = R.string.search

        @DrawableRes
        private val CLEAR_ICON_RES_ID = R.drawable.ic_close

        @DrawableRes
        private val BACKGROUND_RES_ID = R.drawable.background_search_field_outlined

        /**
         * Dimension defaults are in dp and are converted to pixels by DimenUtils when the
         * attributes are missing.
         */
        private const val SearchBarView_HEIGHT = 44f
        private const val SearchBarView_START_MARGIN = 16f
        private const val SearchBarView_END_MARGIN = 16f
        private const val SearchBarView_DEFAULT_MARGIN = 6f
    }
}
