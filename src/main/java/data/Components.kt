package data

// Feature components of the app graph (app.component.AppComponent); no member is used.
class AnalyticsComponent
class DataComponent
class RegistrationComponent
