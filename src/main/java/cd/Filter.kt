/*
 * A filter entry: an id with its text, both empty by default.
 */
package cd

data class Filter(val id: Long = 0, val text: String = "")
