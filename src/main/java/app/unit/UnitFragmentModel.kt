package app.unit

import viewstate.ViewState

/** The unit screen's view state; the presenter, which outlives the view, keeps tab and sheet. */
class UnitFragmentModel : ViewState<UnitView>
