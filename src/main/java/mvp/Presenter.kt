package mvp

interface Presenter<V> {
    fun attachView(view: V)
    fun detachView()
    fun destroy()
}
