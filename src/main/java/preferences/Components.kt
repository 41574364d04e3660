package preferences

// Feature components of the app graph (app.component.AppComponent); no member is used.
class PreferencesComponent
class UserComponent
