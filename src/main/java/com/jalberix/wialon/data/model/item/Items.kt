package com.jalberix.wialon.data.model.item

class MobileAppData

class UnitData
