/*
 * Declares two empty classes, UnitInfo and UnitSensor, with no members.
 */
package unitinfo

class UnitInfo

class UnitSensor
