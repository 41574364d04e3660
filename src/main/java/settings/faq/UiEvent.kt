/*
 * Events the FAQ screen sends: load, pick an entry, rate it.
 */
package settings.faq

import com.jalberix.wialon.domain.entities.Faq

sealed interface UiEvent {
    object LoadEvent: UiEvent
    data class SendFeedback(val faq: Faq) : UiEvent
    data class Like(val like: Boolean): UiEvent
}
