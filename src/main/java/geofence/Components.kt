package geofence

// Feature components of the app graph (app.component.AppComponent); no member is used yet.
class GeofenceComponent
