package mvp

/** Keeps the attached view; [withView] runs only while one is attached. */
open class BasePresenter<V> : Presenter<V> {

    protected var view: V? = null
        private set

    override fun attachView(view: V) {
        this.view = view
    }

    override fun detachView() {
        view = null
    }

    override fun destroy() {}

    fun withView(block: (V) -> Unit) {
        view?.let(block)
    }
}
