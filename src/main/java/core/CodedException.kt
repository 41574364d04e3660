/*
 * Exception holding a private numeric code and a public reason string.
 */
package core

class CodedException(private val code: Int, val reason: String) : Exception()
