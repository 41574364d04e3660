/*
 * Binding for the report form. It holds the template and item choosers, start and end date and
 * time fields, and an orientation choice. It also holds a no-data view, a disable frame, the build
 * button and its progress bar. Every view is looked up by id once, when the binding is
 * constructed.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.jalberix.wialon_client.R

class ReportBinding private constructor(val root: View) {
    val moreButton: View = root.findViewById(R.id.moreButton)
    val templateContainer: View = root.findViewById(R.id.templateContainer)
    val templateName: TextView = root.findViewById(R.id.templateName)
    val itemContainer: View = root.findViewById(R.id.itemContainer)
    val itemTypeIcon: ImageView = root.findViewById(R.id.itemTypeIcon)
    val itemTypeTitle: TextView = root.findViewById(R.id.itemTypeTitle)
    val itemName: TextView = root.findViewById(R.id.itemName)
    /**
     * disableFrame, noData and reportProgressBar are plain views. Their visibility is left to the
     * code that uses the binding.
     */
    val disableFrame: View = root.findViewById(R.id.disableFrame)
    val startDate: TextView = root.findViewById(R.id.startDate)
    val startTime: TextView = root.findViewById(R.id.startTime)
    val endDate: TextView = root.findViewById(R.id.endDate)
    val endTime: TextView = root.findViewById(R.id.endTime)
    val orientationContainer: View = root.findViewById(R.id.orientationContainer)
    val orientationValue: TextView = root.findViewById(R.id.orientationValue)
    val noData: View = root.findViewById(R.id.noData)
    /**
     * The declared types must match the layout. For example, buildReportButton must be a Button
     * and reportProgressBar a ProgressBar, or construction throws.
     */
    val buildReportButton: Button = root.findViewById(R.id.buildReportButton)
    val reportProgressBar: ProgressBar = root.findViewById(R.id.reportProgressBar)

    companion object {
        // With attachToParent true and a non-null parent, root is the parent and all lookups
        // search it.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ReportBinding(inflater.inflate(R.layout.report, parent, attachToParent))
    }
}
