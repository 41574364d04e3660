package menu

import com.jalberix.wialon_client.R
import root.TitleController

class LeftMenuController : TitleController(R.string.section_menu)
