/*
 * Returns true when the stored sessionTimeout is below current and this is not the first run; a
 * null sessionTimeout throws.
 */
package app.interactor

import app.repository.UnitSettingsStore

class ItemLimitChecker(private val settings: UnitSettingsStore) {
    fun isUnderLimit(current: Int): Boolean {
        return settings.sessionTimeout!! < current && !settings.isFirstRun
    }
}
