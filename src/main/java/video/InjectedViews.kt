package video

// Views that StreamingComponent can inject; nothing is injected into them.
interface VideoView
