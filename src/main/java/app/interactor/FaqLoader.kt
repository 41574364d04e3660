/*
 * Emits the provider's FAQ map, keyed by Int, through executeUseCase, and substitutes an empty map
 * when the provider returns null.
 */
package app.interactor

import app.repository.FaqProvider
import com.jalberix.wialon.domain.entities.Faq
import core.Either
import core.UseCase
import failure.Failure
import kotlinx.coroutines.flow.Flow

class FaqLoader(private val faq: FaqProvider) :
    UseCase<Map<Int, Faq>>() {

    fun observeFaqs(): Flow<Either<Failure, Map<Int, Faq>>> = executeUseCase {
        faq.getFaqs() ?: emptyMap()
    }
}
