package app.common

/** Events a screen's presenter receives besides its own (ScreenPresenter); none are declared. */
interface PresenterCallbacks
