package server

import app.repository.FaqProvider
import com.jalberix.wialon.domain.entities.Faq

/** Stand-in for the fleet server's FAQ: the data file's "faq" entries, keyed by id in file order. */
class StubFaqProvider(private val server: FleetServer) : FaqProvider {

    override fun getFaqs(): Map<Int, Faq> = server.list("faq").associate {
        it.getInt("id") to Faq(it.getInt("id"), it.getString("text_id"), it.getString("q"), it.getString("a"))
    }
}
