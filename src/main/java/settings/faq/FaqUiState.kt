/*
 * Immutable FAQ screen snapshot: loading flag, feedback links, entries, selected entry and its
 * rating.
 */
package settings.faq

import com.jalberix.wialon.domain.entities.Faq

data class FaqUiState(
    val loading: Boolean = false,
    val emailUri: String = "",
    val documentationUrl: String = "",
    val faq: List<Faq> = listOf(),
    val like: Boolean? = null,
    val faqToSend: Faq? = null
)
