/*
 * Wraps the navigation menu panel, and navigationViews is the same object as root.
 */
package databinding

import com.jalberix.wialon.presentation.root.NavigationMenuPanel

class ContentBinding(val root: NavigationMenuPanel) {
    val navigationViews: NavigationMenuPanel = root
}
