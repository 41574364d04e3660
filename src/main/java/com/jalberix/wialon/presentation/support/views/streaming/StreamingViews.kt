package com.jalberix.wialon.presentation.support.views.streaming

// Views that StreamingComponent can inject; nothing is injected into them yet.
interface StreamingView
interface StreamingViewFullScreen
