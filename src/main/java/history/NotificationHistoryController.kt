/*
 * A dialog that lists notification messages. The view's list gets its adapter when it is built,
 * then load fetches the messages matching the current filter from the notification component's
 * store, gives them to the adapter and shows the filter in the header. setFilter changes the
 * filter and reloads at once.
 */
package history

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.App
import com.jalberix.wialon.domain.entities.NotificationMessage
import com.jalberix.wialon_client.R
import controller.BaseDialogFragment

/** Lists the notification messages, newest first; [setFilter] keeps one notification's messages. */
class NotificationHistoryController : BaseDialogFragment() {

    /**
     * It starts empty, and load passes it unchanged to getMessagesByType.
     */
    private var filter: String = ""
    private val adapter = MessagesAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.notification_history, container, false)
        view.findViewById<RecyclerView>(R.id.messagesList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@NotificationHistoryController.adapter
        }
        // A first load runs while the view is built, so the list is filled without waiting for
        // setFilter.
        load()
        return view
    }

    fun setFilter(notificationName: String) {
        filter = notificationName
        load()
    }

    private fun load() {
        // Nothing is loaded while no activity is attached. The message store is reached through
        // the activity's app component.
        val repository = App.get(activity ?: return).appComponent.notificationComponent.messages
        adapter.messages = repository.getMessagesByType(filter)
        // When the view does not exist yet, only the adapter is updated.
        view?.findViewById<TextView>(R.id.filterText)?.text = filter
    }

    private class MessagesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var messages: List<NotificationMessage> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.notification_history_item, parent, false)
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val message = messages[position]
            // The title joins the notification name and the unit name with a middle dot.
            holder.itemView.findViewById<TextView>(R.id.title).text =
                "${message.notificationName} · ${message.unitName}"
            holder.itemView.findViewById<TextView>(R.id.text).text = message.text
            // HH is the 24-hour clock, so a message at 9:05 pm shows 21:05.
            holder.itemView.findViewById<TextView>(R.id.time).text =
                DateFormat.format("yyyy-MM-dd HH:mm", message.time)
        }

        override fun getItemCount() = messages.size
    }
}
