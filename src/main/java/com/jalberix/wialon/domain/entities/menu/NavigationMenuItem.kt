/*
 * A navigation menu entry by id, visible unless set otherwise.
 */
package com.jalberix.wialon.domain.entities.menu

data class NavigationMenuItem(val id: Int = 0, val isVisible: Boolean = true)
