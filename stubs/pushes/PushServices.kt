package com.jalberix.wialon.pushes

// Stand-ins for the push services (Firebase, Huawei), which are not part of this build: the push
// component can be built and injected into them, and they receive nothing.
class FirebasePushService
class HuaweiPushService
