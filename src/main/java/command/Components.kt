package command

// Feature components of the app graph (app.component.AppComponent); no member is used.
class CommandComponent
