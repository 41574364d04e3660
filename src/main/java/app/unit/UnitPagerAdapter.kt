package app.unit

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.dialog.FenbeFenFragment
import com.bluelinelabs.conductor.ChangeHandlerFrameLayout
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_client.R
import java.util.Locale
import ui.ViewUtils
import video.VideoComponent

/** The unit screen's tabs: the unit's info and its video. Pages are kept by position. */
class UnitPagerAdapter(private val host: UnitController) : PagerAdapter() {

    private val pages = HashMap<Int, UnitPage>()
    private var offscreenLimit = 1
    private var activeTab = -1

    fun registeredFragments(): Map<Int, UnitPage> = pages

    fun setOffscreenLimit(limit: Int) {
        offscreenLimit = limit
    }

    fun setActive(tab: Int) {
        activeTab = tab
        pages[tab]?.onTabShown()
    }

    fun setInactive() {
        activeTab = -1
    }

    override fun getCount() = 2

    override fun getPageTitle(position: Int): CharSequence? =
        host.resources?.getString(if (position == 0) R.string.unit_tab_info else R.string.unit_tab_video)

    override fun startUpdate(container: ViewGroup) {
        val pager = container as ViewPager
        if (pager.offscreenPageLimit != offscreenLimit) pager.post { pager.offscreenPageLimit = offscreenLimit }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        UnitPage(container, position).also {
            container.addView(it.view)
            pages[position] = it
            if (position == activeTab) it.onTabShown()
        }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView((item as UnitPage).view)
        pages.remove(position)
    }

    override fun isViewFromObject(view: View, item: Any) = (item as UnitPage).view === view

    /** Tab 0 shows the unit's speed and position, tab 1 the unit's "Live" button and video timeline in child routers. */
    inner class UnitPage(container: ViewGroup, private val position: Int) : UnitChangeable {
        val text = TextView(container.context).apply { setPadding(32, 16, 32, 16) }
        private val liveContainer = ChangeHandlerFrameLayout(container.context).apply { id = View.generateViewId() }
        private val videoContainer = ChangeHandlerFrameLayout(container.context).apply { id = View.generateViewId() }
        val view = LinearLayout(container.context).apply {
            orientation = LinearLayout.VERTICAL
            addView(text)
            if (position == 1) addView(liveContainer)
            if (position == 1) addView(videoContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        private var unitId = host.args.getLong("UnitId")
        private var videoUnitId: Long? = null

        override fun setUnit(id: Long, name: String) {
            unitId = id
            onTabShown()
        }

        override fun onMapShown() = onTabShown()

        override fun onTabShown() {
            val app = (host.activity as? MainActivity)?.getAppComponent() ?: return
            if (position == 1) return showVideo(app.videoComponent)
            text.text = app.unitComponent.location(unitId)?.let { String.format(Locale.US, "%.7f, %.7f", it.lat, it.lng) } ?: ""
        }

        /** Built once per unit, so showing the tab again keeps the picked camera and interval. */
        private fun showVideo(videos: VideoComponent) {
            if (videoUnitId == unitId) return
            videoUnitId = unitId
            val unit = videos.videoUnit(unitId)?.takeUnless { it.cameraConfig?.channels.isNullOrEmpty() }
            text.setText(R.string.unit_no_cameras)
            ViewUtils.setVisible(unit == null, text)
            show(liveContainer, "UnitLive", unit?.let { UnitLiveController(unitId) })
            show(videoContainer, "UnitVideo", unit?.let { FenbeFenFragment(it) })
        }

        /** A re-made page takes over its router by tag, and keeps the controller it holds for the same unit. */
        private fun show(box: ViewGroup, tag: String, controller: Controller?) {
            val router = host.getChildRouter(box, tag, true, false)!!.setPopsLastView(true)
            if (router.backstack.firstOrNull()?.tag() == "$unitId") return
            router.setBackstack(listOfNotNull(controller?.let { RouterTransaction.with(it).tag("$unitId") }), null)
            // Back on the timeline or the button itself leaves the unit screen rather than emptying the page.
            router.setPopRootControllerMode(Router.PopRootControllerMode.NEVER)
        }
    }
}
