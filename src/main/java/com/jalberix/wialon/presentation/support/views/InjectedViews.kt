package com.jalberix.wialon.presentation.support.views

// Views that AppComponent can inject; nothing is injected into them.
interface AddressTextView
