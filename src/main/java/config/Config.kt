package config

import android.net.Uri
import com.jalberix.wialon.BuildConfig

object BuildInfo {
    fun getBuildName(): String = "${BuildConfig.FLAVOR} ${BuildConfig.BUILD_TYPE}"
}

object ServerSettings {
    /** The host of the server the app talks to. */
    fun getServerName(): String = Uri.parse(BuildConfig.SDK_URL).host ?: BuildConfig.SDK_URL
}
