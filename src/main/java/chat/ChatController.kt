/*
 * The chat section's screen, a TitleController given the chat section's title.
 */
package chat

import com.jalberix.wialon_client.R
import root.TitleController

class ChatController : TitleController(R.string.section_chat)
