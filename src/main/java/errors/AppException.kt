/*
 * An exception that carries only a message, which is empty by default.
 */
package errors

class AppException(message: String = "") : Exception(message)
