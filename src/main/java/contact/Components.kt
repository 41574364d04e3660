package contact

// Feature components of the app graph (app.component.AppComponent); no member is used.
class ContactComponent
