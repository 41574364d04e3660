/*
 * Shows a two-level list in a RecyclerView by flattening parents, and the children of each
 * expanded parent, into one item list. A click on a parent holder calls toggle, which splices that
 * parent's children in or out right after it and notifies only that range. setItems rebuilds the
 * whole list and expands only the parents whose item id is in the expanded set.
 */
package expandable

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** A parent row's children. */
interface ExpandableGroup<C> {
    val children: List<C>
}

/** A parent row: a click expands or collapses its children. */
abstract class ExpandableViewHolder<P, C>(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    val view: View get() = itemView

    /**
     * The adapter sets this on every bind, from whether the parent's id is in its expanded set.
     */
    var isExpanded = false
        internal set

    init {
        itemView.setOnClickListener(this)
    }

    abstract fun bind(parent: P, position: Int)

    abstract fun updateArrowState(expanded: Boolean, animate: Boolean = false)

    /**
     * Nothing happens when the holder is bound to another adapter type. A NO_POSITION of -1 is
     * outside the list, so toggle ignores it.
     */
    override fun onClick(view: View?) {
        (bindingAdapter as? ExpandableAdapter<*, *>)?.toggle(bindingAdapterPosition)
    }
}

abstract class ChildViewHolder<C>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(child: C, position: Int)
}

/**
 * Parents with their children shown below them while expanded. The expanded parents are known by
 * their [getItemId].
 */
abstract class ExpandableAdapter<P : ExpandableGroup<C>, C> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** A row: a parent, or one of [parent]'s children. */
    class Item<P, C>(val parent: P?, val child: C?) {
        val isParent: Boolean get() = child == null

        /** This list has no header rows. */
        val isHeader: Boolean get() = false
    }

    private var visibleItems: MutableList<Item<P, C>> = ArrayList()
    private val expandedIds = HashSet<Long>()

    fun getVisibleItems(): List<Item<P, C>> = visibleItems

    abstract fun onCreateParentViewHolder(parentViewGroup: ViewGroup, viewType: Int): ExpandableViewHolder<P, C>

    abstract fun onCreateChildViewHolder(childViewGroup: ViewGroup, viewType: Int): ChildViewHolder<C>

    open fun setItems(items: List<P>, keepExpandedStates: Boolean) {
        if (!keepExpandedStates) expandedIds.clear()
        visibleItems = ArrayList()
        items.forEach { parent ->
            visibleItems.add(Item(parent, null))
            // The id is asked for at the parent's own index in the list being built. Its children
            // follow only when that id is expanded.
            if (getItemId(visibleItems.lastIndex) in expandedIds) {
                parent.children.forEach { visibleItems.add(Item(parent, it)) }
            }
        }
        notifyDataSetChanged()
    }

    fun toggle(position: Int) {
        if (position !in visibleItems.indices || !visibleItems[position].isParent) return
        val children = visibleItems[position].parent!!.children
        val id = getItemId(position)
        // remove returns true only when the id was expanded, so this single call both tests the
        // state and collapses it.
        if (expandedIds.remove(id)) {
            // The children sit right after the parent, so removing at position + 1 once per child
            // drops them all. For example, a parent at 2 with 3 children loses rows 3, 4 and 5.
            repeat(children.size) { visibleItems.removeAt(position + 1) }
            notifyItemRangeRemoved(position + 1, children.size)
        } else {
            expandedIds.add(id)
            // The children go in right after the parent, and every later row shifts down by the
            // number of children.
            visibleItems.addAll(position + 1, children.map { Item(visibleItems[position].parent, it) })
            notifyItemRangeInserted(position + 1, children.size)
        }
        // The parent row is rebound as well, so its holder picks up the new expanded state.
        notifyItemChanged(position)
    }

    override fun getItemCount() = visibleItems.size

    override fun getItemViewType(position: Int) = if (visibleItems[position].isParent) PARENT else CHILD

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == CHILD) onCreateChildViewHolder(viewGroup, viewType) else onCreateParentViewHolder(viewGroup, viewType)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = visibleItems[position]
        if (item.isParent) {
            holder as ExpandableViewHolder<P, C>
            // isExpanded is set before bind, so bind can read it.
            holder.isExpanded = getItemId(position) in expandedIds
            holder.bind(item.parent!!, position)
        } else {
            (holder as ChildViewHolder<C>).bind(item.child!!, position)
        }
    }

    companion object {
        const val PARENT = 0
        const val CHILD = 1
    }
}
