package provider

/** The provider part of the app graph (ComponentProvider); nothing is provided through it. */
class ProviderComponent
