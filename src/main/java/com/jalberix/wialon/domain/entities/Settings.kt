package com.jalberix.wialon.domain.entities

/** Map settings the map screen applies (MapSettingsView); only named there. */
class Settings
