/*
 * Returns a new list of Named items ordered by NaturalOrderComparator on their names.
 */
package core

fun <T: Named> List<T>.sortByName() = sortedWith(Comparator { e1, e2 -> compareByName(e1, e2) })

private fun compareByName(e1 : Named, e2 : Named) = NaturalOrderComparator().compare(e1.name, e2.name)
