package reports

import com.jalberix.wialon_client.R
import root.TitleController

class ReportController(@Suppress("UNUSED_PARAMETER") data: Any? = null) : TitleController(R.string.section_reports)
