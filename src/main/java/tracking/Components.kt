package tracking

// Feature components of the app graph (app.component.AppComponent); no member is used.
class DeviceComponent
class LocationComponent
class RouteTrackComponent
class TrackingComponent
