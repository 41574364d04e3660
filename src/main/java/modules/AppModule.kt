package modules

import android.content.Context

/** The app's own, local parts (settings stores on SharedPreferences). */
class AppModule(val context: Context)
