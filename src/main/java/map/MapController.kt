package map

import com.jalberix.wialon_client.R
import root.TitleController

class MapController : TitleController(R.string.section_map)
