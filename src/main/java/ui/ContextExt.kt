package ui

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

/** Hides the soft keyboard of this activity's focused window. */
fun Context.hideKeyboard() {
    val window = (this as? Activity)?.currentFocus?.windowToken ?: return
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(window, 0)
}
