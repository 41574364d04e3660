package objects

import com.jalberix.wialon_client.R
import root.TitleController

class ObjectsController : TitleController(R.string.section_objects)
