/*
 * Turns an area in square metres or a perimeter in metres into a two-decimal number and a
 * localized unit label. The unit is chosen by the metric flag and by small or large unit, and
 * style joins the pair into one styled span. Each formatter picks a conversion, then format rounds
 * the number and looks up the label.
 */
package util

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import androidx.annotation.StyleRes
import com.jalberix.wialon_client.R
import measure.MeasureUnit

/** Formats measured values as a number and a unit label, converted from metres to the unit. */
object AreaFormatter {
    private const val SQ_FT_PER_SQ_M = 10.763910
    private const val FT_PER_M = 3.280840
    private const val SQ_M_PER_SQ_MI = 2_589_988.110336
    private const val M_PER_MI = 1_609.344

    fun formatArea(area: Double, unit: MeasureUnit, isMetric: Boolean, context: Context): Pair<String, String> =
        when {
            isMetric && unit == MeasureUnit.SMALL -> format(area, context, R.string.unit_square_m)
            // The large metric unit divides by a million: 2,500,000 m² gives "2.50" with the
            // square-kilometre label.
            isMetric -> format(area / 1_000_000, context, R.string.unit_square_km)
            // The small imperial unit multiplies: 100 m² times 10.76391 gives "1076.39" with the
            // square-foot label.
            unit == MeasureUnit.SMALL -> format(area * SQ_FT_PER_SQ_M, context, R.string.unit_square_ft)
            else -> format(area / SQ_M_PER_SQ_MI, context, R.string.unit_square_mi)
        }

    fun formatPerimeter(perimeter: Double, unit: MeasureUnit, isMetric: Boolean, context: Context): Pair<String, String> =
        when {
            isMetric && unit == MeasureUnit.SMALL -> format(perimeter, context, R.string.unit_m)
            // The large metric unit divides by a thousand: 1500 m gives "1.50" with the kilometre
            // label.
            isMetric -> format(perimeter / 1_000, context, R.string.unit_km)
            unit == MeasureUnit.SMALL -> format(perimeter * FT_PER_M, context, R.string.unit_ft)
            else -> format(perimeter / M_PER_MI, context, R.string.unit_mi)
        }

    /** The number in [valueStyle], then the unit label in [unitStyle]. */
    fun style(context: Context, value: Pair<String, String>, @StyleRes valueStyle: Int, @StyleRes unitStyle: Int): Spanned =
        SpannableStringBuilder()
            .append(value.first, TextAppearanceSpan(context, valueStyle), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            .append(" ")
            .append(value.second, TextAppearanceSpan(context, unitStyle), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    /**
     * Rounds to two decimals with the default locale, so some locales show a comma as the decimal
     * separator.
     */
    private fun format(value: Double, context: Context, unitRes: Int) =
        "%.2f".format(value) to context.getString(unitRes)
}
