package com.jalberix.wialon.data.repository

class UnitStreamsSettingsData
