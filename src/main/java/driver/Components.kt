package driver

// Feature components of the app graph (app.component.AppComponent); no member is used.
class AdminComponent
class DriverComponent

// Views that AppComponent can inject; nothing is injected into them.
interface DriverView
