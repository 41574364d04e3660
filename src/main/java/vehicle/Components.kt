package vehicle

// Feature components of the app graph (app.component.AppComponent); no member is used.
class SearchHistoryComponent
class VehicleComponent
