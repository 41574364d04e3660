package com.jalberix.wialon.presentation.settings.passwordchange

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

// Holds the shared composable lambda instance so it is created only once.
internal object `ComposableSingletons$PasswordChangeScreenKt` {
    /**
     * The number keys this lambda's composition group, so keep it fixed and unique.
     */
    internal val lambda_1: @Composable () -> Unit = composableLambdaInstance(-512236279, false) {
        PasswordChangeScreen()
    }
}
