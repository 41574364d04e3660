/*
 * ViewState adds no members to BaseViewState and keeps its default bodies.
 */
package viewstate

import state.BaseViewState

interface ViewState<V> : BaseViewState<V>
