package navigation

import androidx.annotation.StringRes
import com.jalberix.wialon.BuildConfig

/** A section of the root screen's navigation: [id] is the section number RootController opens. */
class NavigationItem(private val id: Int, @StringRes val title: Int, val isHidden: Boolean = false) {

    fun id() = id

    companion object {
        /** The address section 7 opens in a browser instead of the map, when the build sets one. */
        var customUrl: String? = BuildConfig.CUSTOM_MENU_ITEM

        fun hasUrl() = !customUrl.isNullOrEmpty()

        fun url() = customUrl!!
    }
}
