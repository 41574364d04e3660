package app.common

import mvp.BaseView

/** A view told when its screen becomes active or inactive, and asked before it is left. */
interface BaseMvpView : BaseView {
    fun onActiveChanged(isActive: Boolean) {}

    /** True when the screen handled leaving itself. */
    fun onLeave(): Boolean = false
}
