package core

import java.text.Collator
import java.util.Locale

/**
 * Natural string comparator.
 *
 */
class NaturalOrderComparator : Comparator<String> {

    /**
     * Get char at chars sequence or if index is larger, than char sequence length, returns 0
     *
     * @param seq source sequence
     * @param idx char index
     * @return char at sequence or 0 for out of bounds
     */
    private fun charAtOrZero(seq: String, idx: Int) = if (idx >= seq.length) 0.toChar() else seq[idx]

    /**
     * Compare numbers in strings.
     *
     * @return comparison result
     */
    private fun compareNumbers(s1: String, s2: String): Int {

        var i = 0
        var j = 0
        var c1: Char
        var c2: Char
        var cmp = 0
        while (true) {
            c1 = charAtOrZero(s1, i)
            c2 = charAtOrZero(s2, j)

            // A longer digit run is the larger number; for equal lengths the first differing digit
            // decides. Example: "12" vs "9" gives -1 at '1' < '9', then 1 once "9" runs out.
            if (!Character.isDigit(c1) && !Character.isDigit(c2)) {
                break
            }

            if (!Character.isDigit(c1)) {
                cmp = -1
                break
            }

            if (!Character.isDigit(c2)) {
                cmp = 1
                break
            }

            if (c1 == 0.toChar() && c2 == 0.toChar()) {
                break
            }

            // Only the first digit difference counts; later digits only matter through run length.
            if (cmp == 0) {
                if (c1 < c2) {
                    cmp = -1
                } else if (c1 > c2) {
                    cmp = 1
                }
            }
            i++
            j++
        }

        return cmp
    }

    override fun compare(s1: String, s2: String): Int {
        var ca: Char
        var cb: Char
        var i = 0
        var j = 0
        var nza = 0
        var nzb = 0

        while (true) {
            // skip leading zeros
            ca = charAtOrZero(s1, i)
            cb = charAtOrZero(s2, j)

            // Leading zeros are skipped but counted, so that strings equal apart from zeros can
            // still be ordered.
            while (ca == '0' && Character.isDigit(charAtOrZero(s1, i + 1))) {
                if (ca == '0') {
                    nza++
                } else {
                    // only count consecutive zeroes
                    nza = 0
                }
                i++
                ca = charAtOrZero(s1, i)
            }

            while (cb == '0' && Character.isDigit(charAtOrZero(s2, j + 1))) {
                if (cb == '0') {
                    nzb++
                } else {
                    // only count consecutive zeroes
                    nzb = 0
                }
                j++
                cb = charAtOrZero(s2, j)
            }

            // process run of digits
            if (Character.isDigit(ca) && Character.isDigit(cb)) {
                // A zero result falls through, and the equal run is then stepped over one char at
                // a time.
                val bias = compareNumbers(s1.substring(i), s2.substring(j))
                if (bias != 0) {
                    return bias
                }
            }

            // A space is compared as char 255, not as itself.
            if (Character.isSpaceChar(ca)) {
                ca = 255.toChar()
            }
            if (Character.isSpaceChar(cb)) {
                cb = 255.toChar()
            }

            // Both strings ended together. More skipped zeros sorts later, so "01" comes after
            // "1".
            if (ca == 0.toChar() && cb == 0.toChar()) {
                // The strings compare the same apart from skipped zeros.
                return nza - nzb
            }

            // The char-code test only detects a difference. The English Collator result for the
            // two chars is returned as the answer.
            if (ca < cb) {
                return Collator.getInstance(Locale.ENGLISH).compare(ca.toString(), cb.toString())
            } else if (ca > cb) {
                return Collator.getInstance(Locale.ENGLISH).compare(ca.toString(), cb.toString())
            }

            i++
            j++
        }
    }
}
