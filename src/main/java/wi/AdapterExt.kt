package wi

import expandable.ExpandableAdapter
import expandable.ExpandableGroup

/** Shows [items], keeping the groups that were expanded open. */
fun <P : ExpandableGroup<C>, C> ExpandableAdapter<P, C>.setItems(items: List<P>) = setItems(items, true)
