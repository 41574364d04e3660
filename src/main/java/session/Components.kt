package session

import android.content.Context
import app.repository.LogAnalyticsRepository
import modules.AppModule
import modules.NetworkModule

// Feature components of the app graph (app.component.AppComponent); no member is used.
class HealthComponent

/** What the root screen's presenter needs: server messages and expiry, settings, analytics. */
class SessionComponent(app: AppModule, network: NetworkModule) {
    val context: Context = app.context
    val preferences = app.context.getSharedPreferences("root", Context.MODE_PRIVATE)
    val preferencesStore = app.appPreferences
    val userMessages = network.userMessages
    val expiration = network.expiration
    val analytics = LogAnalyticsRepository()
}
