package player

// Views that StreamingComponent can inject; nothing is injected into them.
interface PlayerView
