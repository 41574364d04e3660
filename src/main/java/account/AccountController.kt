/*
 * The account section controller: a TitleController given R.string.section_account.
 */
package account

import com.jalberix.wialon_client.R
import root.TitleController

class AccountController : TitleController(R.string.section_account)
