package mvp

/** Marker for the views a [Presenter] drives. */
interface BaseView
