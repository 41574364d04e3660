package session

// Feature components of the app graph (app.component.AppComponent); no member is used yet.
class HealthComponent
class SessionComponent
