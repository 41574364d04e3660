package com.jalberix.wialon.domain.entities.menu

class NavigationMenuItem
