/*
 * View helpers shared as a singleton: visibility and fade animations, dp-to-pixel and resource
 * lookups, bitmaps drawn from drawables or text, a maps intent, and orientation settings on a
 * controller's activity. The four colour getters all resolve through getColor. The fade helpers
 * change visibility around the animation so the view is visible for the whole fade.
 */
package ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.content.res.Resources
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.bluelinelabs.conductor.Controller

/** View helpers the screens share. */
object ViewUtils {

    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    fun hide(view: View) {
        view.visibility = View.GONE
    }

    fun setVisible(visible: Boolean, view: View) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun fadeIn(view: View, duration: Long) {
        // Alpha is set to 0 before the view becomes visible, so it never shows at full opacity
        // before the animation starts.
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setDuration(duration)
    }

    fun fadeOut(view: View, duration: Long) {
        // Visibility becomes GONE only when the fade ends normally, so the view stays laid out
        // while it fades. A cancelled animation does not run the end action.
        view.animate().alpha(0f).setDuration(duration).withEndAction { view.visibility = View.GONE }
    }

    fun dpToPx(dp: Float): Int = dpToPxInt(dp)

    /**
     * Rounds to the nearest pixel at the system density: 1.5 dp at density 3 is 4.5, which rounds
     * to 5.
     */
    fun dpToPxInt(dp: Float): Int = Math.round(dp * Resources.getSystem().displayMetrics.density)

    fun getColor(context: Context, @ColorRes color: Int): Int = ContextCompat.getColor(context, color)

    fun color(context: Context, @ColorRes color: Int): Int = getColor(context, color)

    fun colorFromRes(context: Context, @ColorRes color: Int): Int = getColor(context, color)

    fun getColorCompat(context: Context, @ColorRes color: Int): Int = getColor(context, color)

    fun getDimenPx(context: Context, @DimenRes dimen: Int): Int = context.resources.getDimensionPixelSize(dimen)

    fun formatCount(count: Int): String = count.toString()

    /** "manufacturer model, Android release (API level)", for support messages. */
    fun getDeviceInfo(): String =
        "${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})"

    fun drawableToBitmap(context: Context, @DrawableRes drawable: Int): Bitmap {
        val d = ContextCompat.getDrawable(context, drawable)!!
        // Drawables with no intrinsic size report -1, so each side is raised to at least 1 px,
        // because createBitmap rejects sizes of zero or less.
        val bitmap = Bitmap.createBitmap(
            d.intrinsicWidth.coerceAtLeast(1), d.intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        d.setBounds(0, 0, canvas.width, canvas.height)
        d.draw(canvas)
        return bitmap
    }

    /** The text in [color] with an [outlineColor] outline, sized for the screen [density]. */
    fun textToBitmap(text: String, density: Float, color: Int, outlineColor: Int): Bitmap {
        // The text size is 12 times the density: at density 2 the text is 24 px and the outline
        // stroke is 4 px.
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 12 * density }
        val outline = density * 2
        // The outline is added on both sides so the stroke is not clipped: text measuring 50 px at
        // density 2 gives a 58 px wide bitmap.
        val width = (paint.measureText(text) + 2 * outline).toInt().coerceAtLeast(1)
        val height = (paint.fontSpacing + 2 * outline).toInt()
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // ascent() is negative, so the baseline sits below the top margin by the text's ascent and
        // the glyph tops start at the outline edge.
        val y = outline - paint.ascent()
        // The stroke is drawn first and the fill over it, so the outline shows only around the
        // edges of the glyphs.
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = outline
        paint.color = outlineColor
        canvas.drawText(text, outline, y, paint)
        paint.style = Paint.Style.FILL
        paint.color = color
        canvas.drawText(text, outline, y, paint)
        return bitmap
    }

    /** Opens the point in a maps application. */
    fun openLocation(activity: Activity?, lat: Double, lng: Double, zoom: Int) {
        // The zoom is appended only when it is positive: lat 1.5, lng 2.0, zoom 0 gives
        // geo:1.5,2.0?q=1.5,2.0.
        val uri = Uri.parse("geo:$lat,$lng?q=$lat,$lng" + if (zoom > 0) "&z=$zoom" else "")
        activity?.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    fun setLandscapeLock(controller: Controller) {
        controller.activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    fun setPortraitLock(controller: Controller) {
        controller.activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Sets the orientation back to unspecified, clearing the lock that either method above set.
     */
    fun resetSystemUi(controller: Controller) {
        controller.activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    /** A toggle button: clicking it flips its selected state. */
    fun setup(view: View) {
        // Each click flips isSelected. The listener replaces any click listener the view already
        // had.
        view.setOnClickListener { it.isSelected = !it.isSelected }
    }
}
