package com.jalberix.wialon.pushes

// Stand-in for the Huawei push service, whose messaging library is not served: the push component
// can be built and injected into it, and it receives nothing.
class HuaweiPushService
