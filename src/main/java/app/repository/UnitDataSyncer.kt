package app.repository

interface UnitDataSyncer {

    fun syncUnitName(unitId: Long, name: String?)

    /**
     * All three lists may hold null elements. refreshInterval is an Int while theme is a nullable
     * String.
     */
    fun syncUnitData(unitId: Long, hiddenUnits: List<Long?>, actualUnits: List<Long?>, forceUnits: List<Long?>, refreshInterval: Int, theme: String?)
}
