package app.dialogs

import com.jalberix.wialon.domain.entities.reports.Template
import com.bluelinelabs.conductor.Controller
import controller.BaseDialogFragment
import navigation.ControllerLauncher

/** The report screens' name for the domain's report template. */
typealias ReportTemplate = Template

/** The controller whose child router holds this one (for the report screen: the root). */
val Controller.parentFragment: BaseDialogFragment?
    get() = parentController as? BaseDialogFragment

/** Opens dialogs over this controller, in its router. */
val Controller.controllerLauncher: ControllerLauncher
    get() = ControllerLauncher(router)
