package app.unit

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.dialog.TimelineFragment
import com.bluelinelabs.conductor.ChangeHandlerFrameLayout
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.domain.entities.UnitForInfo
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_client.R
import mapmodel.EventType
import ui.ViewUtils
import video.VideoComponent

/** The unit screen's tabs: the unit's info and its video. Pages are kept by position. */
class UnitPagerAdapter(private val host: UnitController) : PagerAdapter() {

    private val pages = HashMap<Int, UnitPage>()
    private var offscreenLimit = 1
    private var activeTab = 0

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

    /** Tab 0 shows the unit's info (fields and events), tab 1 the unit's "Live" button and video timeline in child routers. */
    inner class UnitPage(container: ViewGroup, private val position: Int) : UnitChangeable {
        val text = TextView(container.context).apply { setPadding(32, 16, 32, 16) }
        private val liveContainer = ChangeHandlerFrameLayout(container.context).apply { id = View.generateViewId() }
        private val videoContainer = ChangeHandlerFrameLayout(container.context).apply { id = View.generateViewId() }
        private val events = LinearLayout(container.context).apply { orientation = LinearLayout.VERTICAL }
        val view = LinearLayout(container.context).apply {
            orientation = LinearLayout.VERTICAL
            addView(text)
            if (position == 0) addView(events)
            if (position == 1) addView(liveContainer)
            if (position == 1) addView(videoContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        private var unitId = host.args.getLong("UnitId")
        private var videoUnitId: Long? = null
        private val infoLoader by lazy { host.appComponent.unitComponent.unitInfoLoader() }
        /** The event this page put on the map, and its unit, until the map shows the units again. */
        private var shownEvent: UnitEvent? = null
        private var shownEventUnitId: Long? = null

        override fun setUnit(id: Long, name: String) {
            unitId = id
            onTabShown()
        }

        override fun onMapShown() {
            shownEvent = null
            onTabShown()
        }

        override fun onTabShown() {
            val app = (host.activity as? MainActivity)?.getAppComponent() ?: return
            if (position == 1) return showVideo(app.videoComponent)
            val id = unitId
            infoLoader.configure(id, true).execute { result -> result.fold({}) { showInfo(id, it as UnitForInfo) } }
        }

        /** A tapped event shows on the map; a shown one changes to the new unit's first when the unit changes. */
        private fun showInfo(id: Long, info: UnitForInfo) {
            text.text = info.fields ?: ""
            events.removeAllViews()
            info.events.forEach { event ->
                events.addView(TextView(view.context).apply {
                    setPadding(32, 16, 32, 16)
                    text = resources.getStringArray(R.array.unit_event_types)[EventType.from(event.type).ordinal]
                    setOnClickListener {
                        shownEvent = event
                        shownEventUnitId = id
                        host.onUnitEvent(event)
                    }
                })
            }
            if (shownEvent != null && shownEventUnitId != id) {
                host.onUnitChanged(shownEvent, info.events.firstOrNull())
                shownEvent = info.events.firstOrNull()
                shownEventUnitId = id
            }
        }

        /** Built once per unit, so showing the tab again keeps the picked camera and interval. */
        private fun showVideo(videos: VideoComponent) {
            if (videoUnitId == unitId) return
            videoUnitId = unitId
            val unit = videos.videoUnit(unitId)?.takeUnless { it.cameraConfig?.channels.isNullOrEmpty() }
            text.setText(R.string.unit_no_cameras)
            ViewUtils.setVisible(unit == null, text)
            show(liveContainer, "UnitLive", unit?.let { UnitLiveController(unitId) })
            show(videoContainer, "UnitVideo", unit?.let { TimelineFragment(it) })
        }

        /** A re-made page takes over its router by tag, and keeps the controller it holds for the same unit. */
        private fun show(box: ViewGroup, tag: String, controller: Controller?) {
            // Back on the timeline or the button itself leaves the unit screen rather than emptying the page.
            val router = host.getChildRouter(box, tag, true, false)!!.setPopsLastView(true)
                .setPopRootControllerMode(Router.PopRootControllerMode.NEVER)
            if (router.backstack.firstOrNull()?.tag() == "$unitId") return
            router.setBackstack(listOfNotNull(controller?.let { RouterTransaction.with(it).tag("$unitId") }), null)
        }
    }
}
