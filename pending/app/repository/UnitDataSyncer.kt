package app.repository

interface UnitDataSyncer {

    fun syncUnitName(unitId: Long, name: String?)

    /**
     * All three lists may hold null elements. minutes is an Int while seconds is a nullable
     * String.
     */
    fun syncUnitData(unitId: Long, sensorIds: List<Long?>, eventIds: List<Long?>, hours: List<Long?>, minutes: Int, seconds: String?)
}
