/*
 * The application class. On create it records itself as the shared instance and builds the app
 * component from an app module and a network module for the server chosen in settings. Through
 * ComponentProvider it also hands out the provider component, the component builder and the
 * default streaming and push subcomponents.
 */
package com.jalberix.wialon

import android.app.Application
import android.content.Context
import app.component.AppComponent
import app.component.ComponentProvider
import app.component.DefaultPushComponent
import app.component.DefaultStreamingComponent
import app.component.PushComponent
import app.component.StreamingComponent
import app.component.DefaultAppComponent
import modules.AppModule
import modules.NetworkModule
import provider.ProviderComponent
import server.FleetServer

class App : Application(), ComponentProvider {

    lateinit var appComponent: AppComponent
        private set

    override fun onCreate() {
        super.onCreate()
        // Assigned before the component is built, so App.instance is set for anything that runs
        // while building.
        instance = this
        appComponent = getAppBuilder()
            .withAppModule(AppModule(this))
            .withNetworkModule(NetworkModule(FleetServer.fromSetting()))
            .build()
    }

    /**
     * Made when the application object is constructed, so it exists even before onCreate.
     */
    private val providerComponent = ProviderComponent()

    override fun getProviderComponent() = providerComponent

    override fun getAppBuilder(): AppComponent.Builder = DefaultAppComponent.Builder()

    override fun getStreamingSubcomponent(): StreamingComponent.StreamingSubcomponent = DefaultStreamingComponent

    override fun getPushSubcomponent(): PushComponent.PushSubcomponent = DefaultPushComponent

    companion object {
        /** The running application, for the parts that are made without a context. */
        lateinit var instance: App
            private set

        /**
         * Casts the application context; throws ClassCastException if the process runs another
         * Application class.
         */
        fun get(context: Context): App = context.applicationContext as App
    }
}
