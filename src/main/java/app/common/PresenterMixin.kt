package app.common

/** Shared presenter behaviour mixed into a presenter contract (ValuePresenter); none is declared. */
interface PresenterMixin
