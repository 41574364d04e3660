/*
 * Converts dp to pixels with the system display metrics, as a float or rounded to the nearest
 * pixel.
 */
package util

import android.content.res.Resources
import android.util.TypedValue
import kotlin.math.roundToInt

object DimenUtils {
    fun dpToPx(dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)

    fun dpToPxInt(dp: Float): Int = dpToPx(dp).roundToInt()
}
