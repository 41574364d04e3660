package launch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.jalberix.wialon.presentation.MainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command's launcher (README), not part of the test run: Robolectric hosts the app,
 * MainActivity starts on the fleet server stand-in, and the window is saved as a PNG whose path
 * is printed. `-Dsection=N` opens root section N first.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        System.getProperty("section")?.toIntOrNull()?.let { section ->
            activity.findViewById<com.jalberix.wialon.presentation.root.NavigationMenuPanel>(
                com.jalberix.wialon_client.R.id.contentRoot
            ).selectSection(section)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File(System.getProperty("screenshot", "target/start.png")).absoluteFile
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $file")
    }
}
