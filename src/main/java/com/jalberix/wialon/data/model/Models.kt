package com.jalberix.wialon.data.model

class DriverData

class GroupData

class MapCameraPositionData

class MonitoringMode

class ProfileTypeLibraryItemData

class SessionData

class UserData
