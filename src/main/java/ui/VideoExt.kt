/*
 * Extension shortcuts for video screens. Visibility, fades and dp conversion pass straight to
 * ViewUtils. The system-bar helpers act on the controller's activity window and do nothing while
 * the controller has no activity.
 */
package ui

import android.content.Context
import android.content.res.Resources
import android.media.MediaPlayer
import android.view.View
import android.widget.VideoView
import androidx.annotation.DimenRes
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.bluelinelabs.conductor.Controller

// View helpers of the video screens.

fun View.show() = ViewUtils.show(this)

fun View.hide() = ViewUtils.hide(this)

fun View.fadeIn(duration: Long) = ViewUtils.fadeIn(this, duration)

fun View.fadeOut(duration: Long) = ViewUtils.fadeOut(this, duration)

/**
 * Uses the system display density and rounds the result, so 8f.dp on a density-2 screen gives 16.
 */
val Float.dp: Int get() = ViewUtils.dpToPx(this)

fun Float.dpToPx(): Int = ViewUtils.dpToPx(this)

fun Context.dimen(@DimenRes id: Int): Float = resources.getDimension(id)

fun Context.dimenPx(@DimenRes id: Int): Float = resources.getDimensionPixelSize(id).toFloat()

fun screenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

fun View.topOnScreen(): Int = IntArray(2).also { getLocationOnScreen(it) }[1]

/** Keeps the view's height at the video's aspect ratio once the player knows the video size. */
fun VideoView.bindPlayer(player: MediaPlayer) {
    if (player.videoWidth > 0 && width > 0) {
        // videoWidth > 0 avoids a division by zero, and width > 0 waits for layout. Integer
        // division applies: a 1080 px wide view and a 1920x1080 video give 1080*1080/1920 = 607
        // px.
        layoutParams = layoutParams.apply { height = width * player.videoHeight / player.videoWidth }
    }
}

private fun Controller.insets(): WindowInsetsControllerCompat? =
    activity?.window?.let { WindowInsetsControllerCompat(it, it.decorView) }

fun Controller.hideSystemUI() {
    insets()?.apply {
        // Hidden bars reappear only for a moment on an edge swipe, then hide again.
        systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        hide(WindowInsetsCompat.Type.systemBars())
    }
}

fun Controller.showSystemUI() {
    insets()?.show(WindowInsetsCompat.Type.systemBars())
}

/** Back to the app's normal window: bars shown, content laid out inside them. */
fun Controller.resetSystemBars() {
    // The content is laid out inside the bars again before they are shown, so the content does not
    // sit under them.
    activity?.window?.let { WindowCompat.setDecorFitsSystemWindows(it, true) }
    showSystemUI()
}
