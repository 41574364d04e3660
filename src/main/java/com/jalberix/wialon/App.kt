package com.jalberix.wialon

import android.app.Application
import android.content.Context
import app.component.AppComponent
import app.component.DefaultAppComponent
import modules.AppModule
import modules.NetworkModule
import server.FleetServer

class App : Application() {

    lateinit var appComponent: AppComponent
        private set

    override fun onCreate() {
        super.onCreate()
        instance = this
        appComponent = DefaultAppComponent.Builder()
            .withAppModule(AppModule(this))
            .withNetworkModule(NetworkModule(FleetServer.fromSetting()))
            .build()
    }

    companion object {
        /** The running application, for the parts that are made without a context. */
        lateinit var instance: App
            private set

        fun get(context: Context): App = context.applicationContext as App
    }
}
