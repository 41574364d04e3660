package app.common

/** Told by a dialog once its data is fetched. */
interface FetchCallback
