/*
 * Draws an event's map marker as a filled, anti-aliased circle that fills a 24 dp square bitmap,
 * coloured by the event's type.
 */
package eventicons

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.jalberix.wialon.domain.entities.UnitEvent
import mapmodel.EventType
import ui.ViewUtils

/** The event's map icon: a pin-sized circle in the colour of its type. */
object EventIconFactory {

    fun createIcon(context: Context, event: UnitEvent): Bitmap {
        // coerceAtLeast(1) keeps the size valid for createBitmap, which rejects a zero width or
        // height.
        val size = ViewUtils.dpToPxInt(24f).coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = colorOf(EventType.from(event.type)) }
        Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, paint)
        return bitmap
    }

    /**
     * Speeding and theft share one colour, while fueling and parking each get their own. Every
     * other type gets the fallback colour.
     */
    private fun colorOf(type: EventType): Int = when (type) {
        EventType.SPEEDING, EventType.THEFT -> Color.rgb(0xD3, 0x2F, 0x2F)
        EventType.FUELING -> Color.rgb(0x38, 0x8E, 0x3C)
        EventType.PARKING -> Color.rgb(0x19, 0x76, 0xD2)
        else -> Color.rgb(0x61, 0x61, 0x61)
    }
}
