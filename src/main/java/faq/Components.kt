package faq

import app.interactor.FaqLoader
import modules.NetworkModule

// Feature components of the app graph (app.component.AppComponent).
class FaqComponent(network: NetworkModule) {
    val faqLoader = FaqLoader(network.faq)
    /** The signed-in account's name, written into the feedback e-mail. */
    val userName: String? = network.server.data.optJSONObject("account")?.optString("name")
}
