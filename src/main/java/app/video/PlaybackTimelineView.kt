/*
 * Draws a camera's recorded segments across an interval as a bar, with a playhead and, in cut
 * mode, a shaded cut range. Playback runs through one posted Runnable that re-posts itself each
 * second while playing; step moves the playhead and skips gaps between segments. Touches move
 * either the playhead or, in cut mode, the cut's far edge; listeners hear of each step, each drag
 * start and end, and the end of the recording. setData must be called first: until then touches
 * are refused and nothing is drawn.
 */
package app.video

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.jalberix.wialon.domain.entities.TimelineDomain
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The playback timeline of the video screens: the recorded segments of an interval (epoch
 * seconds) with a playhead that advances one second a second while playing, skips the gaps
 * between segments and can be dragged; in cut mode a drag marks the end of the range to cut.
 * Progress is the playhead's offset in seconds from the interval's start.
 */
class PlaybackTimelineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var data: TimelineDomain? = null
    var currentTimeSec = 0L
        private set
    private var playing = false
    private var cutMode = false
    /**
     * The cut's second edge in epoch seconds; the playhead is the first, and either may be the
     * later one.
     */
    private var cutEnd = 0L
    private var landscape = false
    /**
     * Minimum milliseconds between handled ACTION_MOVE events; 0 handles every move.
     */
    private var debounceMs = 0
    private var lastMove = 0L
    private var onStep: ((Long) -> Unit)? = null
    private var onStartDrag: (() -> Unit)? = null
    private var onStopDrag: ((Long) -> Unit)? = null
    private var onFinish: (() -> Unit)? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 12 * resources.displayMetrics.density }
    /**
     * One shared Runnable, so removeCallbacks(tick) cancels any pending step.
     */
    private val tick = object : Runnable {
        override fun run() = step()
    }

    fun setData(data: TimelineDomain) {
        this.data = data
        // The playhead starts at the first segment's start, or at the interval's start when there
        // are no segments.
        currentTimeSec = data.timelineSegments.firstOrNull()?.startTime ?: data.startTime
        invalidate()
    }

    fun setOnPlaybackStepListener(listener: (Long) -> Unit) { onStep = listener }
    fun setOnStartDragListener(listener: () -> Unit) { onStartDrag = listener }
    fun setOnStopDragListener(listener: (Long) -> Unit) { onStopDrag = listener }
    fun setOnTimelineFinishListener(listener: () -> Unit) { onFinish = listener }
    fun setDebounceFactor(factor: Int) { debounceMs = factor }

    fun setLandscape(landscape: Boolean) {
        this.landscape = landscape
        requestLayout()
    }

    fun play() {
        playing = true
        // Removing first keeps repeated play or resume calls from queuing two ticks, which would
        // advance two seconds a second.
        removeCallbacks(tick)
        postDelayed(tick, 1000)
    }

    fun resume() = play()

    fun pause() {
        playing = false
        removeCallbacks(tick)
    }

    fun stop() = pause()

    /** One second on; past a segment's end the playhead jumps to the next one, past the last it finishes. */
    private fun step() {
        val segments = data?.timelineSegments ?: return
        val next = currentTimeSec + 1
        // Example: segments 100–110 and 200–210. From 109, next is 110; the first segment ending
        // after 110 is the second, so the target is max(110, 200) = 200. From 205 the target is
        // 206. From 209, next is 210; no segment ends after 210, so playback finishes.
        val target = segments.firstOrNull { it.endTime > next }?.let { maxOf(next, it.startTime) }
        if (target == null) {
            pause()
            onFinish?.invoke()
            return
        }
        currentTimeSec = target
        invalidate()
        onStep?.invoke(currentTimeSec)
        // A listener that calls pause inside onStep clears playing, so no further tick is posted.
        if (playing) postDelayed(tick, 1000)
    }

    /** The playhead stops; a drag now moves the end of the cut. */
    fun enterCutMode() {
        pause()
        cutMode = true
        // The cut starts 60 seconds ahead, capped at the interval's end; with no data it is the
        // playhead itself.
        cutEnd = minOf(currentTimeSec + 60, data?.endTime ?: currentTimeSec)
        invalidate()
    }

    fun exitCutMode() {
        cutMode = false
        invalidate()
    }

    /** Hands over the cut range and how many recorded segments it touches. */
    fun requestCutRange(callback: (from: Long, to: Long, count: Int) -> Unit) {
        val from = minOf(currentTimeSec, cutEnd)
        val to = maxOf(currentTimeSec, cutEnd)
        // Overlap is strict: a segment that only touches the range at an endpoint is not counted.
        callback(from, to, data?.timelineSegments?.count { it.startTime < to && it.endTime > from } ?: 0)
    }

    /**
     * Seconds since the interval's start; with no data it is the raw epoch time narrowed to Int.
     */
    fun getCurrentProgress(): Int = (currentTimeSec - (data?.startTime ?: 0L)).toInt()

    fun progressToTime(progress: Int): Long = (data?.startTime ?: 0L) + progress

    private fun timeAt(x: Float): Long {
        val d = data ?: return 0L
        // Width at least 1 avoids dividing by zero before layout; clamping maps drags outside the
        // view to the ends. Example: width 1000, x 250, interval 0–3600 gives 900.
        val fraction = (x / width.coerceAtLeast(1)).coerceIn(0f, 1f)
        return d.startTime + ((d.endTime - d.startTime) * fraction).toLong()
    }

    private fun xOf(time: Long): Float {
        val d = data ?: return 0f
        // A zero-length interval uses a denominator of 1.
        return width * (time - d.startTime).toFloat() / (d.endTime - d.startTime).coerceAtLeast(1)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (data == null) return false
        when (event.actionMasked) {
            // Down removes the pending tick without clearing playing; ticks resume only when play
            // or resume posts one again. In cut mode nothing is cancelled.
            MotionEvent.ACTION_DOWN -> if (!cutMode) {
                removeCallbacks(tick)
                onStartDrag?.invoke()
            }
            // Moves closer together than debounceMs to the last handled one are dropped.
            MotionEvent.ACTION_MOVE -> if (event.eventTime - lastMove >= debounceMs) {
                lastMove = event.eventTime
                moveTo(event.x)
            }
            MotionEvent.ACTION_UP -> {
                // Up always moves, even inside the debounce window, so the final position matches
                // the finger.
                moveTo(event.x)
                if (!cutMode) onStopDrag?.invoke(currentTimeSec)
            }
        }
        return true
    }

    private fun moveTo(x: Float) {
        if (cutMode) cutEnd = timeAt(x) else currentTimeSec = timeAt(x)
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 40 dp tall in landscape, 56 dp otherwise, unless the parent's spec limits it.
        val height = ((if (landscape) 40 else 56) * resources.displayMetrics.density).toInt()
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val d = data ?: return
        val barTop = height * 0.2f
        val barBottom = height * 0.6f
        paint.color = Color.DKGRAY
        canvas.drawRect(0f, barTop, width.toFloat(), barBottom, paint)
        paint.color = Color.rgb(0x40, 0x87, 0xFE)
        d.timelineSegments.forEach { canvas.drawRect(xOf(it.startTime), barTop, xOf(it.endTime), barBottom, paint) }
        if (cutMode) {
            paint.color = Color.argb(0x80, 0xFF, 0xC1, 0x07)
            canvas.drawRect(xOf(minOf(currentTimeSec, cutEnd)), 0f, xOf(maxOf(currentTimeSec, cutEnd)), barBottom, paint)
        }
        paint.color = Color.WHITE
        canvas.drawRect(xOf(currentTimeSec) - 2, 0f, xOf(currentTimeSec) + 2, barBottom, paint)
        // Uses the timeline's zone when it is set, else the device default.
        val format = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).apply { d.timeZone?.let { timeZone = it } }
        // The playhead is in seconds; the formatter takes milliseconds.
        canvas.drawText(format.format(currentTimeSec * 1000), 0f, height - paint.descent(), paint)
    }

    override fun onDetachedFromWindow() {
        // Drops the pending tick so no step runs after the view leaves the window.
        removeCallbacks(tick)
        super.onDetachedFromWindow()
    }
}
