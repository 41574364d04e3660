/*
 * Subclasses must supply a name, and NamedItem is only an alias.
 */
package core

abstract class Named {
    abstract val name: String
}

typealias NamedItem = Named
