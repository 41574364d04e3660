package streams

// Views that StreamingComponent can inject; nothing is injected into them.
interface StreamView
