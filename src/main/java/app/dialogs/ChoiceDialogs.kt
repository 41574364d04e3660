/*
 * A single-choice list dialog and its two pickers, one for report templates and one for items.
 * Each picker keeps the preselected id, and for items the item kind, in its argument bundle so the
 * Bundle constructor can rebuild it. The base reads these back through isSelected and title when
 * it builds the list. The listener given to a constructor becomes the target controller, and a tap
 * forwards the choice only if that controller implements the picker's Listener.
 */
package app.dialogs

import com.jalberix.wialon.domain.entities.reports.ItemType
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_client.R
import controller.BaseDialogFragment
import reporting.ReportComponent

/** A list to pick one of; the choice goes to the target controller and the dialog closes. */
abstract class ChoiceDialog<C>(args: Bundle) : BaseDialogFragment(args) {

    /**
     * A string resource id, passed to TextView.setText.
     */
    abstract val title: Int
    abstract fun loadChoices(component: ReportComponent): List<C>
    abstract fun label(choice: C): String
    /**
     * Decides which row starts checked. When more than one choice matches, only the first one is
     * checked.
     */
    abstract fun isSelected(choice: C): Boolean
    /**
     * Called before the dialog pops itself, so the target controller gets the choice while this
     * dialog is still in the router.
     */
    abstract fun onChosen(choice: C)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val root = inflater.inflate(R.layout.dialog_report_choice, container, false)
        root.findViewById<TextView>(R.id.titleText).setText(title)
        root.findViewById<View>(R.id.closeButton).setOnClickListener { router.popController(this) }
        // The choices are loaded again each time the view is created, and this list is what the
        // rows index into.
        val choices = loadChoices((activity as MainActivity).getAppComponent().reportComponent)
        val list = root.findViewById<ListView>(R.id.choiceList)
        // The labels keep the order of choices, so a row's position is also its index in choices.
        list.adapter = ArrayAdapter(root.context, android.R.layout.simple_list_item_single_choice, choices.map(::label))
        // indexOfFirst gives -1 when nothing matches, for example when the stored id is the -1
        // written for a null selection. In that case no row is checked.
        choices.indexOfFirst(::isSelected).takeIf { it >= 0 }?.let { list.setItemChecked(it, true) }
        list.setOnItemClickListener { _, _, position, _ ->
            onChosen(choices[position])
            router.popController(this)
        }
        return root
    }

    /**
     * Argument keys shared by both pickers. SELECTED holds the chosen id, and ITEM_TYPE holds an
     * ItemType name for ItemDialog.
     */
    companion object {
        const val SELECTED = ".selected"
        const val ITEM_TYPE = ".item_type"
    }
}

/** The report templates the server has. */
class TemplateDialog(args: Bundle) : ChoiceDialog<ReportTemplate>(args) {

    interface Listener {
        fun onTemplateSelected(template: ReportTemplate)
    }

    /**
     * The item is not used; a null template is stored as id -1.
     */
    constructor(template: ReportTemplate?, @Suppress("UNUSED_PARAMETER") item: ItemModel?, listener: BaseDialogFragment) :
        this(Bundle().apply { putLong(SELECTED, template?.id ?: -1L) }) {
        targetController = listener
    }

    override val title = R.string.report_template
    override fun loadChoices(component: ReportComponent) = component.reports.reportTemplates
    override fun label(choice: ReportTemplate) = choice.name
    /**
     * The choice is compared with the id stored by the constructor, read back from args.
     */
    override fun isSelected(choice: ReportTemplate) = choice.id == args.getLong(SELECTED)
    override fun onChosen(choice: ReportTemplate) {
        (targetController as? Listener)?.onTemplateSelected(choice)
    }
}

/** The items of the template's kind (units without a template). */
class ItemDialog(args: Bundle) : ChoiceDialog<ItemModel>(args) {

    interface Listener {
        fun onItemChosen(itemModel: ItemModel)
    }

    /**
     * A null template means units. The kind is stored by name so that the itemType getter can
     * rebuild it after re-creation.
     */
    constructor(item: ItemModel?, template: ReportTemplate?, listener: BaseDialogFragment) :
        this(Bundle().apply {
            putLong(SELECTED, item?.id ?: -1L)
            putString(ITEM_TYPE, (template?.itemType ?: ItemType.UNITS).name)
        }) {
        targetController = listener
    }

    /**
     * This relies on ITEM_TYPE being present. The listener constructor always writes it, but a
     * bundle without the key throws here.
     */
    private val itemType get() = ItemType.valueOf(args.getString(ITEM_TYPE)!!)
    /**
     * The when has no else branch, so every ItemType constant must have a title here.
     */
    override val title get() = when (itemType) {
        ItemType.UNITS -> R.string.reports_object
        ItemType.GROUPS -> R.string.group
        ItemType.GEOFENCES -> R.string.geofences
        ItemType.GEOFENCES_GROUPS -> R.string.geofences_groups
    }
    /**
     * The list shows only items of the stored kind, for example groups when the template reports
     * on groups.
     */
    override fun loadChoices(component: ReportComponent) = component.items(itemType)
    override fun label(choice: ItemModel) = choice.name
    override fun isSelected(choice: ItemModel) = choice.id == args.getLong(SELECTED)
    override fun onChosen(choice: ItemModel) {
        (targetController as? Listener)?.onItemChosen(choice)
    }
}
