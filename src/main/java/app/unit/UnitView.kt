/*
 * Contracts for the unit screen. UnitView is what the screen's logic calls to show units, a unit's
 * model and events, map locations, tab switches and messages. UnitChangeable lets the screen hand
 * each pager page the chosen unit and tell it when the map or its tab appears.
 */
package app.unit

import android.app.Activity
import app.common.BaseMvpView
import com.jalberix.wialon.domain.entities.UnitEvent
import fenbefen.UnitModel

interface UnitView : BaseMvpView {
    fun onUnitsLoaded(units: List<UnitModel>)
    fun setUnitModel(unitModel: UnitModel)
    fun updateToolbarMenu(canGoBack: Boolean)
    fun showLocationOnMap(lat: Double, lng: Double)
    /**
     * Either event may be null, so an implementation must cope with a change that has only a
     * removed or only a new event.
     */
    fun onUnitChanged(removedEvent: UnitEvent?, newEvent: UnitEvent?)
    fun onUnitEvent(event: UnitEvent)
    fun onSwitchTab(tabIndex: Int, sheetState: Int)
    fun onResumeRefresh(sheetState: Boolean)

    // Given by the controller (BaseViewStateFragment, Conductor)
    fun copyToClipboard(copiedText: String, label: String)
    fun showMessage(message: String)
    fun getActivity(): Activity?
}

/** A page of the unit screen's pager. */
interface UnitChangeable {
    fun setUnit(id: Long, name: String)
    fun onMapShown()
    fun onTabShown()
}
