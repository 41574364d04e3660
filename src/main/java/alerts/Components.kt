package alerts

// Feature components of the app graph (app.component.AppComponent); no member is used.
class AlertComponent
class AlertListComponent
