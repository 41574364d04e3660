package app.common

/** A view given text and dialogs by its presenter or host. */
interface MessageView {
    fun showToast(text: String)
    fun showDialog(callback: FetchCallback?)
}
