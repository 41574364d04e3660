/*
 * Returns FAQ entries keyed by Int, as a read-only Map.
 */
package app.repository

import com.jalberix.wialon.domain.entities.Faq

interface FaqProvider {
    fun getFaqs(): Map<Int, Faq>
}
