/*
 * Contract for views that show dialogs or toasts and resolve string resources.
 */
package app.common

import androidx.annotation.StringRes

interface MessageView {

    fun showDialog(data: DialogData)

    fun showToastMessage(message: String)

    fun getStringById(@StringRes resId: Int): String

}
