/*
 * Builds the app-wide object graph by hand. Every feature component is created once, eagerly, by
 * the property initializers when the instance is constructed, and is then handed out through the
 * AppComponent properties. Seven components receive the network module: unit, video, geofence,
 * session, notification, report and faq. Of these, unit, video and session also receive the app
 * module, and the rest are made with no arguments. Every inject method is empty, and the only way
 * to construct the graph is through Builder, which requires both modules.
 */
package app.component

import account.AccountComponent
import alerts.AlertComponent
import alerts.AlertListComponent
import auth.AuthComponent
import billing.BillingComponent
import billing.ConfigComponent
import calendar.CalendarComponent
import camera.CameraComponent
import chat.ChatComponent
import com.jalberix.wialon.presentation.support.views.AddressTextView
import command.CommandComponent
import contact.ContactComponent
import credentials.AuthStoreComponent
import dashboard.DashboardView
import data.AnalyticsComponent
import data.DataComponent
import data.RegistrationComponent
import driver.AdminComponent
import driver.DriverComponent
import driver.DriverView
import event.EventComponent
import faq.FaqComponent
import filter.FilterComponent
import fleet.FleetComponent
import fleet.FleetMapComponent
import gateway.GatewayComponent
import geodata.GeoDataComponent
import geodata.GeoDataView
import geofence.GeofenceComponent
import group.GroupComponent
import history.CardComponent
import history.HistoryView
import image.ImageComponent
import live.LiveComponent
import localization.LocalizationComponent
import log.LogComponent
import map.MapComponent
import mapscreen.MapView
import menu.MenuView
import message.MessageComponent
import modules.AppModule
import modules.NetworkModule
import network.NetworkComponent
import notification.NotificationComponent
import places.PlacesView
import player.PlayerComponent
import preferences.PreferencesComponent
import preferences.UserComponent
import profile.ProfileComponent
import reporting.DownloadComponent
import reporting.ReportComponent
import route.RouteComponent
import scheduler.SchedulerComponent
import session.HealthComponent
import session.SessionComponent
import settings.SettingsComponent
import splash.SplashView
import startup.SplashScreen
import storage.StorageComponent
import streams.StreamListComponent
import subscription.SubscriptionComponent
import support.SupportComponent
import theme.ThemeComponent
import time.TimeComponent
import tracker.TrackerComponent
import tracking.DeviceComponent
import tracking.LocationComponent
import tracking.RouteTrackComponent
import tracking.TrackingComponent
import ui.UiComponent
import unit.UnitComponent
import unitcard.UnitCardView
import unitlist.UnitListComponent
import vehicle.SearchHistoryComponent
import vehicle.VehicleComponent
import video.UploadComponent
import video.VideoComponent

/**
 * The app graph, made by [Builder] from the [AppModule] (local stores) and the [NetworkModule]
 * (the fleet server's repositories).
 */
class DefaultAppComponent private constructor(
    val appModule: AppModule,
    val networkModule: NetworkModule
) : AppComponent {

    /**
     * This must stay above videoComponent, whose initializer reads it. Property initializers run
     * from top to bottom.
     */
    override val unitComponent = UnitComponent(appModule, networkModule)
    /**
     * Like most components below, this one is built with no arguments and takes nothing from
     * either module.
     */
    override val networkComponent = NetworkComponent()
    override val settingsComponent = SettingsComponent()
    override val localizationComponent = LocalizationComponent()
    override val healthComponent = HealthComponent()
    override val uiComponent = UiComponent()
    override val timeComponent = TimeComponent()
    override val authComponent = AuthComponent()
    override val accountComponent = AccountComponent()
    override val alertComponent = AlertComponent()
    override val mapComponent = MapComponent()
    override val commandComponent = CommandComponent()
    override val messageComponent = MessageComponent()
    override val chatComponent = ChatComponent()
    override val playerComponent = PlayerComponent()
    /**
     * Receives the same UnitComponent instance held by this graph, not a new one, so both share
     * one unit component.
     */
    override val videoComponent = VideoComponent(appModule, networkModule, unitComponent)
    override val userComponent = UserComponent()
    override val logComponent = LogComponent()
    override val trackingComponent = TrackingComponent()
    override val preferencesComponent = PreferencesComponent()
    override val geofenceComponent = GeofenceComponent(networkModule)
    override val dataComponent = DataComponent()
    override val eventComponent = EventComponent()
    override val billingComponent = BillingComponent()
    override val profileComponent = ProfileComponent()
    override val routeTrackComponent = RouteTrackComponent()
    override val registrationComponent = RegistrationComponent()
    override val unitListComponent = UnitListComponent()
    override val deviceComponent = DeviceComponent()
    override val liveComponent = LiveComponent()
    /**
     * Gets both modules, like unitComponent, but no other component.
     */
    override val sessionComponent = SessionComponent(appModule, networkModule)
    override val gatewayComponent = GatewayComponent()
    override val downloadComponent = DownloadComponent()
    override val routeComponent = RouteComponent()
    override val notificationComponent = NotificationComponent(networkModule)
    override val cameraComponent = CameraComponent()
    override val driverComponent = DriverComponent()
    override val vehicleComponent = VehicleComponent()
    override val supportComponent = SupportComponent()
    override val streamListComponent = StreamListComponent()
    override val adminComponent = AdminComponent()
    override val uploadComponent = UploadComponent()
    override val geoDataComponent = GeoDataComponent()
    override val schedulerComponent = SchedulerComponent()
    override val imageComponent = ImageComponent()
    override val contactComponent = ContactComponent()
    override val fleetComponent = FleetComponent()
    override val reportComponent = ReportComponent(networkModule)
    override val analyticsComponent = AnalyticsComponent()
    override val locationComponent = LocationComponent()
    override val faqComponent = FaqComponent(networkModule)
    override val calendarComponent = CalendarComponent()
    override val themeComponent = ThemeComponent()
    override val storageComponent = StorageComponent()
    override val filterComponent = FilterComponent()
    override val trackerComponent = TrackerComponent()
    override val groupComponent = GroupComponent()
    override val subscriptionComponent = SubscriptionComponent()
    override val searchHistoryComponent = SearchHistoryComponent()
    override val cardComponent = CardComponent()
    override val alertListComponent = AlertListComponent()
    override val fleetMapComponent = FleetMapComponent()
    override val authStoreComponent = AuthStoreComponent()
    override val configComponent = ConfigComponent()

    /**
     * The inject methods below do nothing. Any view passed to one of them gets no fields set by
     * this graph.
     */
    override fun injectMapView(view: MapView) {}
    override fun injectMenuView(view: MenuView) {}
    override fun injectDashboardView(view: DashboardView) {}
    override fun injectPlacesView(view: PlacesView) {}
    override fun injectSplashScreen(view: SplashScreen) {}
    override fun injectSplashView(view: SplashView) {}
    override fun injectHistoryView(view: HistoryView) {}
    override fun injectUnitCardView(view: UnitCardView) {}
    override fun injectAddressView(view: AddressTextView) {}
    override fun injectDriverView(view: DriverView) {}
    override fun injectGeoDataView(view: GeoDataView) {}

    /**
     * A mutable builder: each with method stores its module and returns the same builder for
     * chaining. Calling a with method again replaces the earlier module.
     */
    class Builder : AppComponent.Builder {
        /**
         * Stays null until withAppModule is called, and build checks for that.
         */
        private var appModule: AppModule? = null
        private var networkModule: NetworkModule? = null

        override fun withAppModule(appModule: AppModule) = apply { this.appModule = appModule }

        override fun withNetworkModule(networkModule: NetworkModule) = apply { this.networkModule = networkModule }

        /**
         * checkNotNull throws IllegalStateException with the given message if either module was
         * never set. Every successful build makes a new graph with new component instances, so two
         * builds never share components.
         */
        override fun build(): AppComponent = DefaultAppComponent(
            checkNotNull(appModule) { "AppModule not set" },
            checkNotNull(networkModule) { "NetworkModule not set" }
        )
    }
}
