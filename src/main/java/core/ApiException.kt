/*
 * Exception carrying a numeric code, defaulting to zero, and a message.
 */
package core

open class ApiException(val code: Int = 0, message: String = "") : Exception(message)
