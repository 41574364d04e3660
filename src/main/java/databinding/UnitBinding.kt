/*
 * Binding for the unit screen. It holds a toolbar, a child container and a map container. It also
 * holds a SlidingUpLayoutWithHeader with a Compose view, up and down buttons, and tabs over a
 * ViewPager, all found by id once.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.platform.ComposeView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.jalberix.wialon.presentation.support.views.SlidingUpLayoutWithHeader
import com.jalberix.wialon_client.R

class UnitBinding private constructor(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val childContainer: FrameLayout = root.findViewById(R.id.childContainer)
    /**
     * slidingLayout must be SlidingUpLayoutWithHeader, whose state setter resizes its last child.
     * A different class under this id fails the cast.
     */
    val slidingLayout: SlidingUpLayoutWithHeader = root.findViewById(R.id.slidingLayout)
    val composeView: ComposeView = root.findViewById(R.id.composeView)
    val downButton: ImageView = root.findViewById(R.id.downButton)
    val upButton: ImageView = root.findViewById(R.id.upButton)
    val tabLayout: TabLayout = root.findViewById(R.id.tabLayout)
    val mapContainer: FrameLayout = root.findViewById(R.id.mapContainer)
    val viewPager: ViewPager = root.findViewById(R.id.viewPager)

    companion object {
        // When attachToParent is true with a parent, root is the parent rather than the unit
        // layout.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            UnitBinding(inflater.inflate(R.layout.unit, parent, attachToParent))
    }
}
