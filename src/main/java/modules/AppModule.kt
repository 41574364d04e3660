package modules

import android.content.Context
import app.api.prefs.SharedAppPreferences
import app.repository.prefs.SharedAppSettingsStore
import app.repository.prefs.SharedGroupVisibilityStore
import app.repository.prefs.SharedStreamingSettingsStore
import app.repository.prefs.SharedUnitSettingsStore
import events.SessionEvents

/** The app's own, local parts (settings stores on SharedPreferences). */
class AppModule(val context: Context) {
    val appSettings by lazy { SharedAppSettingsStore(prefs(SETTINGS)) }
    val unitSettings by lazy { SharedUnitSettingsStore(prefs("unit_settings")) }
    val streamingSettings by lazy { SharedStreamingSettingsStore(prefs("streaming_settings")) }
    val appPreferences by lazy { SharedAppPreferences(prefs("app_preferences")) }

    /** Shares its file with appSettings, which reads the groups and the unit it stores. */
    val groupVisibility by lazy { SharedGroupVisibilityStore(prefs(SETTINGS)) }

    /** The session events presenters subscribe to (a unit's update, ...). */
    val events = SessionEvents()

    private fun prefs(name: String) = context.getSharedPreferences(name, Context.MODE_PRIVATE)
}

private const val SETTINGS = "app_settings"
