package network

// Feature components of the app graph (app.component.AppComponent); no member is used.
class NetworkComponent
