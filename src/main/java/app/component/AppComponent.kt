/*
 * Defines the root object graph. An AppComponent has one read-only accessor for each feature
 * component and a set of inject methods, each taking a single screen or view instance. The graph
 * is made through the nested Builder, which receives an AppModule and a NetworkModule before
 * build() returns the AppComponent. Callers either read a feature component off the built graph or
 * pass a view to its matching inject method. Every inject method returns Unit, so any effect can
 * only land on the object that was passed in. Streaming and push views are handled by separate
 * component interfaces, reached through ComponentProvider.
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
 * Every member here is abstract, so each implementation must supply all accessors and inject
 * methods, and adding a member forces a change in every implementation.
 */
interface AppComponent {

    /**
     * Every accessor is a non-null val with no arguments, so an implementation must always return
     * a usable component. Declaration order carries no meaning.
     */
    val unitComponent: UnitComponent

    val networkComponent: NetworkComponent

    val settingsComponent: SettingsComponent

    val localizationComponent: LocalizationComponent

    /**
     * The type of healthComponent comes from the session package, not a health package. Keep that
     * in mind when looking for its source.
     */
    val healthComponent: HealthComponent

    val uiComponent: UiComponent

    val timeComponent: TimeComponent

    val authComponent: AuthComponent

    val accountComponent: AccountComponent

    val alertComponent: AlertComponent

    val mapComponent: MapComponent

    val commandComponent: CommandComponent

    val messageComponent: MessageComponent

    val chatComponent: ChatComponent

    val playerComponent: PlayerComponent

    val videoComponent: VideoComponent

    val userComponent: UserComponent

    val logComponent: LogComponent

    /**
     * Four accessors take their types from the tracking package: this one, routeTrackComponent,
     * deviceComponent and locationComponent.
     */
    val trackingComponent: TrackingComponent

    val preferencesComponent: PreferencesComponent

    val geofenceComponent: GeofenceComponent

    val dataComponent: DataComponent

    val eventComponent: EventComponent

    val billingComponent: BillingComponent

    val profileComponent: ProfileComponent

    val routeTrackComponent: RouteTrackComponent

    /**
     * Both registrationComponent and analyticsComponent are typed from the data package, even
     * though their names suggest other features.
     */
    val registrationComponent: RegistrationComponent

    val unitListComponent: UnitListComponent

    val deviceComponent: DeviceComponent

    val liveComponent: LiveComponent

    val sessionComponent: SessionComponent

    val gatewayComponent: GatewayComponent

    val downloadComponent: DownloadComponent

    val routeComponent: RouteComponent

    val notificationComponent: NotificationComponent

    val cameraComponent: CameraComponent

    val driverComponent: DriverComponent

    val vehicleComponent: VehicleComponent

    val supportComponent: SupportComponent

    val streamListComponent: StreamListComponent

    /**
     * AdminComponent lives in the driver package, next to DriverComponent and DriverView.
     */
    val adminComponent: AdminComponent

    val uploadComponent: UploadComponent

    val geoDataComponent: GeoDataComponent

    val schedulerComponent: SchedulerComponent

    val imageComponent: ImageComponent

    val contactComponent: ContactComponent

    val fleetComponent: FleetComponent

    val reportComponent: ReportComponent

    val analyticsComponent: AnalyticsComponent

    val locationComponent: LocationComponent

    val faqComponent: FaqComponent

    val calendarComponent: CalendarComponent

    val themeComponent: ThemeComponent

    val storageComponent: StorageComponent

    val filterComponent: FilterComponent

    val trackerComponent: TrackerComponent

    val groupComponent: GroupComponent

    val subscriptionComponent: SubscriptionComponent

    /**
     * SearchHistoryComponent is imported from the vehicle package, and cardComponent's type comes
     * from the history package.
     */
    val searchHistoryComponent: SearchHistoryComponent

    val cardComponent: CardComponent

    val alertListComponent: AlertListComponent

    val fleetMapComponent: FleetMapComponent

    val authStoreComponent: AuthStoreComponent

    /**
     * ConfigComponent is declared in the billing package, alongside BillingComponent.
     */
    val configComponent: ConfigComponent

    /**
     * Each inject method takes exactly one non-null view of a specific type, and there is no
     * generic overload. A new view type therefore needs its own method here. Views from the
     * streaming, player, video, stream and fleet packages are injected through StreamingComponent
     * instead.
     */
    fun injectMapView(view: MapView)

    fun injectMenuView(view: MenuView)

    fun injectDashboardView(view: DashboardView)

    fun injectPlacesView(view: PlacesView)

    /**
     * SplashScreen (startup package) and SplashView (splash package) are distinct types, so each
     * has its own inject method.
     */
    fun injectSplashScreen(view: SplashScreen)

    fun injectSplashView(view: SplashView)

    fun injectHistoryView(view: HistoryView)

    fun injectUnitCardView(view: UnitCardView)

    /**
     * AddressTextView comes from a shared support views package rather than a feature package.
     */
    fun injectAddressView(view: AddressTextView)

    fun injectDriverView(view: DriverView)

    fun injectGeoDataView(view: GeoDataView)

    /**
     * Each with-method returns Builder, so calls can be chained before build(). The interface
     * itself does not require both modules to be supplied before build(); what happens when one is
     * missing depends on the implementation.
     */
    interface Builder {
        fun withAppModule(appModule: AppModule): Builder
        fun withNetworkModule(networkModule: NetworkModule): Builder
        fun build(): AppComponent
    }

}
