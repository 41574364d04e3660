/*
 * Injects the two push service classes; get an instance by calling build() on the PushSubcomponent
 * returned by ComponentProvider.
 */
package app.component

import com.jalberix.wialon.pushes.FirebasePushService
import com.jalberix.wialon.pushes.HuaweiPushService

interface PushComponent {

    fun injectFirebaseService(service: FirebasePushService)

    fun injectHuaweiService(service: HuaweiPushService)

    interface PushSubcomponent {
        fun build(): PushComponent
    }
}
