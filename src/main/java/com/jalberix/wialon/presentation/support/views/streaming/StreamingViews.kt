package com.jalberix.wialon.presentation.support.views.streaming

// Views that StreamingComponent can inject; nothing is injected into them.
interface StreamingView
interface StreamingViewFullScreen
