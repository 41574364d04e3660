package root

/** The root screen's router: RootController opens the sections itself, so it holds nothing. */
class RootRouter
