package com.jalberix.wialon

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import com.jalberix.wialon_client.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppResourcesTest {
    @Test
    fun appNameResolvesThroughContext() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Checks that the app_name string resolves through the Robolectric application context to
        // the expected display name.
        assertEquals("Fleet Client", context.getString(R.string.app_name))
    }
}
