package billing

// Feature components of the app graph (app.component.AppComponent); no member is used.
class BillingComponent
class ConfigComponent
