package notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon_client.R
import controller.BaseDialogFragment
import history.NotificationHistoryController

/** The notifications section: a child router whose root is the notification history. */
class NotificationController : BaseDialogFragment() {

    var childRouter: Router? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.notifications, container, false)
        childRouter = getChildRouter(view.findViewById(R.id.historyContainer)).also {
            if (!it.hasRootController()) it.setRoot(RouterTransaction.with(NotificationHistoryController()))
        }
        return view
    }
}
