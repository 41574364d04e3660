package more

import com.jalberix.wialon_client.R
import root.TitleController

class MoreController : TitleController(R.string.section_more)
