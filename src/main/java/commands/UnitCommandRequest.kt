package commands

/** A request to send a command to the units [unitIds]; MainActivity.processCommand handles it. */
class UnitCommandRequest(val unitIds: LongArray)
