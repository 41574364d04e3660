package app.common

/** What a [MessageView] is asked to show in a dialog once its data is fetched. */
interface FetchCallback

/** MessageView's name for the same thing. */
typealias DialogData = FetchCallback
