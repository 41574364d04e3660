/*
 * Pins down NaturalOrderComparator. Runs of digits compare by numeric value, and letters compare
 * without regard to case. Between equal numbers, the one with more leading zeros sorts later, and
 * a space ranks above every letter.
 */
package core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class NaturalOrderComparatorTest {
    private val comparator = NaturalOrderComparator()

    private fun sorted(vararg names: String) = names.sortedWith(comparator)

    @Test
    fun numbersCompareByValue() {
        assertEquals(listOf("Car 2", "Car 9", "Car 10", "Car 100"), sorted("Car 100", "Car 10", "Car 9", "Car 2"))
        assertEquals(listOf("x0a", "x1a", "x2a"), sorted("x2a", "x1a", "x0a"))
        assertEquals(listOf("a", "B", "c"), sorted("c", "B", "a"))
    }

    @Test
    fun moreLeadingZerosSortLater() {
        assertTrue(comparator.compare("01", "1") > 0)
        // "Car 007" sorts before "Car 8" because 7 < 8 is decided first; leading zeros only break
        // ties between equal values.
        assertTrue(comparator.compare("Car 1", "Car 001") < 0)
        assertTrue(comparator.compare("Car 007", "Car 8") < 0)
    }

    @Test
    fun aSpaceComparesAsChar255() {
        // "Vanguard" sorts before "Van 7" because the space after "Van" ranks as 255, above 'g'.
        assertEquals(listOf("Vanguard", "Van 7", "Van 12"), sorted("Van 12", "Vanguard", "Van 7"))
        // A string that is a prefix of the other, like "ab", sorts first.
        assertTrue(comparator.compare("ab", "ab c") < 0)
    }
}
