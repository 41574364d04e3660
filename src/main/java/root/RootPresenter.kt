package root

import mvp.Presenter

interface RootPresenter : Presenter<RootView> {
    val router: RootRouter
    fun onAttach()
    fun logAppOpened()
    fun logSessionStart()
    fun logRootTransition()
    fun setThemeMode(themeMode: String)
    fun onAnyItemClicked()
    fun onMessageFirstAction(messageId: Long)
    fun onMessageSecondAction(messageId: Long)
    fun onAccountExpiryClicked()
    fun onRateApp()
    fun onRateLater()
    fun onRateNever()
    fun onFeedbackPositiveAction(text: String)
    fun onFeedbackNeutralAction()
    fun onNotificationsSettings(appName: String, packageName: String, deviceInfo: String)
    fun onSurveyOpen(url: String)
    fun onSurveyLater()
    fun onSurveyCancel()
    fun onRemoveRemoteApps(appName: String, packageName: String, deviceInfo: String)
    fun onRemoveLocalApps(appName: String, packageName: String, deviceInfo: String)
}
