package common

/** Marker of a presenter contract (GeofencePresenter); the behaviour is mvp.Presenter's. */
interface BasePresenter
