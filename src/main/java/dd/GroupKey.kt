package dd

/**
 * Identifies a group by its id, which is 0 by default. Two keys are equal when their ids match.
 */
data class GroupKey(val id: Long = 0)
