package startup

// Views that AppComponent can inject; nothing is injected into them.
interface SplashScreen
