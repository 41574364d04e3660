/*
 * Single access point for the provider component, the AppComponent builder, and the streaming and
 * push subcomponent factories.
 */
package app.component

import provider.ProviderComponent

interface ComponentProvider {

    fun getProviderComponent(): ProviderComponent

    fun getAppBuilder(): AppComponent.Builder

    fun getStreamingSubcomponent(): StreamingComponent.StreamingSubcomponent

    fun getPushSubcomponent(): PushComponent.PushSubcomponent
}
