package hj

import android.content.Context
import com.jalberix.wialon_client.R
import java.io.Serializable

/** The video cameras (channels) of a unit. */
data class UnitCameraConfig(val channels: List<Channel>) : Serializable {

    data class Channel(val id: Int, val name: String, val isEnabled: Boolean) : Serializable {
        /** A blank name reads as "Cam" and the channel number. */
        fun getName(context: Context): String = name.ifBlank { context.getString(R.string.cam) + " " + id }
    }
}
