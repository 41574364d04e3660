package com.jalberix.wialon.data.repository.map

class MapProviderData
