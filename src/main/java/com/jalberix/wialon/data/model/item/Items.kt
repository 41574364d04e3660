package com.jalberix.wialon.data.model.item

data class MobileAppData(val packageName: String, val device: String)

class UnitData
