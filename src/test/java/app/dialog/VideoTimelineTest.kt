/*
 * Robolectric tests that drive the video timeline through MainActivity. They pick a camera and an
 * interval, apply them to open playback, then play, cut and save a clip with a tag. They also
 * check the error and disabled-camera cases, full-screen file playback, and the rebuilding of
 * playback after process death. The main looper advances only when the test idles it, so each
 * click is followed by a fixed idle.
 */
package app.dialog

import android.media.MediaPlayer
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.TimePicker
import android.widget.VideoView
import androidx.appcompat.widget.Toolbar
import app.video.PlaybackTimelineView
import app.video.fullscreen.VideoFilesFullScreenController
import com.jalberix.wialon.App
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_client.R
import fenbefen.UnitLocation
import fenbefen.UnitModel
import java.time.Duration
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowVideoView

@RunWith(RobolectricTestRunner::class)
class VideoTimelineTest {

    private lateinit var activity: MainActivity
    private lateinit var launched: ActivityController<MainActivity>

    @Before
    fun start() {
        // A fixed default zone and 24-hour format make the asserted time labels independent of the
        // machine running the tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
        ShadowSettings.set24HourTimeFormat(true)
        // setup() takes the activity through create, start and resume. launched is kept so the
        // process-death test can pause, stop and save it.
        launched = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = launched.get()
        idle()
    }

    /**
     * Runs the main looper's due tasks and moves its clock forward by ms. With 0 it only runs what
     * is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        // Half a second after each click lets posted work, such as dialog and screen changes, run
        // before the next lookup or assertion.
        idle(500)
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun openTimeline(enabled: Boolean = true) {
        // The cameras come from the app's own video repository for unit 1; the !! fails the test
        // if that repository has none.
        val cameras = App.get(activity).appComponent.videoComponent.videos.cameras(1)!!
        // With enabled false, every channel is copied with isEnabled off, which gives the case
        // with no usable camera.
        val config = if (enabled) cameras else cameras.copy(channels = cameras.channels.map { it.copy(isEnabled = false) })
        activity.showController(TimelineFragment(UnitModel(1, "Truck 1", location = UnitLocation(52.52, 13.405), cameraConfig = config)), true)
        idle(500)
    }

    /** The start picker sets 12:00 (server zone). */
    private fun pickStartNoon() {
        click(R.id.startTimeView)
        activity.findViewById<TimePicker>(R.id.timePicker).hour = 12
        click(R.id.confirmButton)
    }

    @Test
    fun pickCameraAndIntervalLoadPlayAndSaveACutWithATag() {
        openTimeline()
        // the first enabled camera is taken; the interval is the server's whole day
        assertEquals("Front", activity.findViewById<Toolbar>(R.id.unitView).subtitle)
        // The labels put a "  |  " separator before the time.
        assertEquals("  |  00:00", text(R.id.fromTimeView))
        assertEquals("  |  23:59", text(R.id.endTimeView))

        click(R.id.unitView)
        val cameras = activity.findViewById<RadioGroup>(R.id.radioGroup)
        // Unit 1 has two cameras, so child 1 of the radio group is the second camera.
        assertEquals(2, cameras.childCount)
        cameras.check(cameras.getChildAt(1).id)
        click(R.id.confirmButton)
        assertEquals("Cam 2", activity.findViewById<Toolbar>(R.id.unitView).subtitle)
        // Switches back to the first camera before picking the time, so the apply below plays that
        // camera's recordings.
        click(R.id.unitView)
        activity.findViewById<RadioGroup>(R.id.radioGroup).let { it.check(it.getChildAt(0).id) }
        click(R.id.confirmButton)

        pickStartNoon()
        assertEquals("  |  12:00", text(R.id.fromTimeView))
        click(R.id.applyButton)

        // The last back-stack entry is the top screen; applying pushed the playback controller
        // onto it.
        val controller = activity.router.backstack.last().controller
        assertTrue(controller is UnitVideoController)
        val timeline = activity.findViewById<PlaybackTimelineView>(R.id.timelineView)
        assertEquals(1765796400L, timeline.currentTimeSec) // the 11:00Z recording, not the 08:00Z one

        click(R.id.playIcon)
        val video = shadowOf(activity.findViewById<VideoView>(R.id.videoView))
        assertTrue(video.videoURIString.endsWith("stubs/video/clip.wav"))
        // The shadow does not prepare the video by itself, so the test fires onPrepared to start
        // playback.
        video.onPreparedListener.onPrepared(MediaPlayer())
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        idle(3000)
        // Three seconds of idling move the position from 1765796400 to 1765796403, one second per
        // second played.
        assertEquals(1765796403L, timeline.currentTimeSec)

        click(R.id.cutIcon)
        click(R.id.saveIcon)
        val tags = activity.findViewById<RadioGroup>(R.id.radioGroup)
        tags.check(tags.getChildAt(2).id)
        click(R.id.confirmButton)
        // The cut starts at the current position, 1765796403, and lasts 60 seconds. The third tag
        // option is saved as "geofence".
        val saved = App.get(activity).appComponent.videoComponent.videos.files(1).last()
        assertEquals("geofence", saved.tag)
        assertEquals(1765796403L to 60L, saved.startTime to saved.duration)

        // Back shows the timeline as it was
        activity.onBackPressed()
        idle()
        assertEquals("Front", activity.findViewById<Toolbar>(R.id.unitView).subtitle)
        // The start is still 12:00 and the camera is back to Front, so the timeline kept its state
        // under the pushed playback screen.
        assertEquals("  |  12:00", text(R.id.fromTimeView))
    }

    @Test
    fun endPickerKeepsTheEndFromBeforeTheStartAndCoversItsMinute() {
        openTimeline()
        pickStartNoon()
        click(R.id.endTimeView)
        activity.findViewById<TimePicker>(R.id.timePicker).hour = 9
        // The hour 9 is refused and the picker stays at 12, so the end cannot come before the
        // start.
        assertEquals(12, activity.findViewById<TimePicker>(R.id.timePicker).hour)
        click(R.id.confirmButton)
        // The end equals the start's minute, so the end label also reads 12:00.
        assertEquals("  |  12:00", text(R.id.endTimeView))
    }

    @Test
    fun anIntervalWithoutRecordingsIsAnErrorAndNoEnabledCameraTurnsApplyOffAndListsNone() {
        openTimeline()
        click(R.id.unitView)
        activity.findViewById<RadioGroup>(R.id.radioGroup).let { it.check(it.getChildAt(1).id) }
        click(R.id.confirmButton)
        pickStartNoon() // camera 2 recorded only 11:00-11:30
        click(R.id.applyButton)
        // Apply stays on the timeline with the button still enabled, because the chosen interval
        // has no recording.
        assertTrue(activity.router.backstack.last().controller is TimelineFragment)
        assertTrue(activity.findViewById<View>(R.id.applyButton).isEnabled)

        // camera 1 on Dec 14, 2024: a year before its recordings of Dec 15, 2025 (the same day of the year)
        click(R.id.unitView)
        activity.findViewById<RadioGroup>(R.id.radioGroup).let { it.check(it.getChildAt(0).id) }
        click(R.id.confirmButton)
        (activity.router.backstack.last().controller as TimelineFragment).onCurrentTime(1765807200000 - 366 * 86_400_000L)
        // The time set above is 366 days of milliseconds, 31,622,400,000, earlier than the given
        // value. Camera 1 has no recording on that day, so apply again stays on the timeline.
        click(R.id.applyButton)
        assertTrue(activity.router.backstack.last().controller is TimelineFragment)

        // Closes the timeline so that a new one opens with every channel disabled.
        activity.router.popCurrentController()
        openTimeline(enabled = false)
        // With no enabled channel, Apply is disabled.
        assertFalse(activity.findViewById<View>(R.id.applyButton).isEnabled)
        click(R.id.unitView)
        // The camera dialog lists no options, and confirming it keeps the timeline on top.
        assertEquals(0, activity.findViewById<RadioGroup>(R.id.radioGroup).childCount)
        click(R.id.confirmButton)
        assertTrue(activity.router.backstack.last().controller is TimelineFragment)
    }

    @Test
    fun thePlaybackPageIsMadeAgainAfterTheProcessDied() {
        openTimeline()
        pickStartNoon()
        click(R.id.applyButton)
        val state = Bundle()
        // Runs the activity down as the system does before killing the process, capturing its
        // saved state in the Bundle.
        launched.pause().stop().saveInstanceState(state).destroy()
        // A new activity built from that Bundle must rebuild the back stack with playback on top
        // at the same position.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup(state).get()
        idle(500)
        assertTrue(activity.router.backstack.last().controller is UnitVideoController)
        assertEquals(1765796400L, activity.findViewById<PlaybackTimelineView>(R.id.timelineView).currentTimeSec)
    }

    @Test
    fun aUnitsVideoFilePlaysFullScreenAndPauses() {
        val videos = App.get(activity).appComponent.videoComponent.videos
        val file = videos.files(1).first()
        // The unit carries the server's zone, so the title date is shown in the zone of the
        // recordings.
        val unit = UnitModel(1, "Truck 1", cameraConfig = videos.cameras(1), timeZone = videos.serverTime.timeZone)
        // The last argument is true here and false in the next test's controller; this file starts
        // playing once prepared.
        activity.showController(VideoFilesFullScreenController(file, unit, true, 0, true), true)
        idle(500)
        assertEquals("Front, Dec 15, 2025", activity.findViewById<Toolbar>(R.id.toolbar).title)
        val video = shadowOf(activity.findViewById<VideoView>(R.id.videoView))
        assertEquals(file.url, video.videoURIString)
        video.onPreparedListener.onPrepared(MediaPlayer())
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        idle(2000)
        val timeline = activity.findViewById<PlaybackTimelineView>(R.id.timelineView)
        // After two seconds of playback the timeline progress is 2, so progress counts whole
        // seconds.
        assertEquals(2, timeline.getCurrentProgress())
        click(R.id.pauseIcon)
        assertEquals(ShadowVideoView.PAUSE, video.currentVideoState)
        // Paused playback does not advance, so two more seconds leave the progress at 2.
        idle(2000)
        assertEquals(2, timeline.getCurrentProgress())
    }

    @Test
    fun aFileOpenedStoppedIsPreparedAndAPlayerErrorIsShown() {
        val videos = App.get(activity).appComponent.videoComponent.videos
        val file = videos.files(1).first()
        val controller = VideoFilesFullScreenController(file, UnitModel(1, "Truck 1", cameraConfig = videos.cameras(1)), true, 0, false)
        activity.showController(controller, true)
        idle(500)
        val video = shadowOf(activity.findViewById<VideoView>(R.id.videoView))
        assertEquals(file.url, video.videoURIString)
        video.onPreparedListener.onPrepared(MediaPlayer())
        val progress = activity.findViewById<View>(R.id.progress)
        // Once prepared, this file hides the progress view and shows the play icon instead of
        // starting.
        assertEquals(View.GONE, progress.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.playIcon).visibility)

        // Loading is switched on directly so the test can check that the player error turns it off
        // again.
        controller.onLoadingChanged(true)
        assertEquals(View.VISIBLE, progress.visibility)
        // A player error hides the progress view and shows the stream-unavailable text.
        video.onErrorListener.onError(MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        assertEquals(View.GONE, progress.visibility)
        assertEquals("The video stream is not available", text(R.id.errorText))
    }
}
