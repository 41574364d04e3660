/*
 * An exception that carries only a message, which is empty by default.
 */
package exceptions

class ServiceException(message: String = "") : Exception(message)
