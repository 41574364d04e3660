package settings

import com.jalberix.wialon_client.R
import root.TitleController

class SettingsController : TitleController(R.string.section_settings)
