/*
 * Reads a dimension resource as whole pixels through this context's resources.
 */
package ui

import android.content.Context
import androidx.annotation.DimenRes

fun Context.dimensionPixelSize(@DimenRes id: Int): Int = resources.getDimensionPixelSize(id)
