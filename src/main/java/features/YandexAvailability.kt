package features

/** Whether the Yandex map layer may be offered. */
object YandexAvailability {
    var isEnabled = true
}
