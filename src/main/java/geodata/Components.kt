package geodata

// Feature components of the app graph (app.component.AppComponent); no member is used.
class GeoDataComponent

// Views that AppComponent can inject; nothing is injected into them.
interface GeoDataView
